package unnamed;

/**
 * One page load of the open mail folder from the web service (base URL text 2230625), run by Command2 kind 37
 * through PagingController.runTask. args: [0] the Flags task, [1] Integer folder id, [2] Vector of the ids listed;
 * fetch() puts the JSON trees of the page before into [3] and of the page after into [5], then marks the task
 * ready (2) and hands it to PagingController when it is wanted at once; on failure the task gets 1 and the
 * error code goes into [4].
 */
public final class PageFetcher {

    public static final void fetch(Object[] args) throws Throwable {
        Flags task = (Flags)args[0];
        int folder = ((Integer)args[1]).intValue();
        int page = PagingController.currentPage;
        int before = task.backward ? page - 1 : page;
        int after = task.backward || PagingController.isChanged() ? page : page + 1;
        try {
            args[3] = load(folder, before < 1 ? 1 : before);
            if (task.kind != 3)
                args[5] = after == before ? args[3] : load(folder, after);
        } catch (Throwable error) {
            args[4] = CommandDispatcher.integerOf(CommandDispatcher.handleError(799));
            task.setState(1);
            throw error;
        }
        synchronized (task) {
            if (task.kind == 3)
                return;
            task.setState(2);
            if (task.dirty)
                PagingController.handleTask(task);
        }
    }

    private static Object load(int folder, int page) throws Throwable {
        HttpClient http = null;
        try {
            CommandDispatcher.acquire(0);
            http = HttpClient.create(HttpCache.address(StreamSession.releaseString(StreamSession.borrowStringBuffer()
                .append(GlobalState.getText(2230625)).append("messages?folder=").append(folder)
                .append("&page=").append(page).append("&size=").append(PagingController.pageSize))), null, 3);
            int status;
            if ((status = http.execute()) != 200)
                throw new Throwable(Integer.toString(status));
            return StringUtil.parseJson(new ByteBuffer(http));
        } finally {
            try {
                http.close();
            } catch (Throwable ignored) {}
            CommandDispatcher.release(0);
        }
    }
}
