package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * A worker thread, started as {@code new Command2(kind, arg)}: each kind runs one job's method on its own thread.
 * Built as {@code new Command2(menu, item)} it is instead the phone's own text editor for a text field item.
 */
public final class Command2 extends TextBox implements Runnable, CommandListener {

    private final int kind;
    private final Object arg;
    private ScrollMenu menu;
    private TextLayout item;

    public Command2(int kind) {
        this(kind, null);
    }

    public Command2(int kind, Object arg) {
        super(null, null, 1, TextField.ANY);
        this.kind = kind;
        this.arg = arg;
        new Thread(this).start();
    }

    /** Edits a text field item (data: text, max size, constraints, cursor, title); OK hands the text back to it. */
    public Command2(ScrollMenu menu, TextLayout item) {
        super(item.label, null, ((Integer) ((Object[]) item.data)[1]).intValue(),
                ((Integer) ((Object[]) item.data)[2]).intValue());
        kind = -1;
        arg = null;
        this.menu = menu;
        this.item = item;
        setString((String) ((Object[]) item.data)[0]);
        addCommand(new Command(GlobalState.getText(944), Command.OK, 1));
        addCommand(new Command(GlobalState.getText(946), Command.BACK, 1));
        setCommandListener(this);
        GlobalState.setPendingScreen(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command.getCommandType() == Command.OK) {
            item.updateText(menu, getString());
        }
        Action.redrawPending = true;
        GlobalState.setPendingScreen(GlobalState.getScreen());
    }

    public final void run() {
        switch (kind) {
            case 0:
                Action.runLoop();
                return;
            case 1:
                UiActions.runPhotoDownload((Object[]) arg);
                return;
            case 2:
                UiActions.runUpdateCheck((Object[]) arg);
                return;
            case 3:
                UiActions.runWorkers();
                return;
            case 13:
                UiActions.loadBackgroundImage();
                return;
            case 17:
                ContactItem.runRequest(arg);
                return;
            case 28:
                ContactItem.runContactJob((Object[]) arg);
                return;
            case 29:
                UiActions.runStreamReader((Object[]) arg);
                return;
            case 31:
                DirectoryListing.connect((Object[]) arg);
                return;
            case 33:
                DnsResolver.resolveServer((Object[]) arg);
                return;
            case 35:
                QueryTask.run();
                return;
            case 37:
                PagingController.runTask((Object[]) arg);
                return;
            case 40:
            case 41:
                AuthFlow.runTask((Object[]) arg);
                return;
            case 42:
                TokenManager.refresh();
                return;
            case 43:
                CommandDispatcher.sendOwnNames();
                return;
            case 44:
                HttpCache.run((Object[]) arg);
                return;
            case 45:
                MainController.fetchToken((SyncSession) arg);
                return;
        }
    }
}
