package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Datagram;
import javax.microedition.io.DatagramConnection;

public final class BufferedSocket {
    private ByteBuffer outBuffer;
    private ByteBuffer inBuffer;
    private Throwable error;
    public int state;
    private Object[] lock;
    private String address;

    public BufferedSocket() {}

    public static final Object[] prepareTask(SyncSession _worker) {
        Object[] _ctx_arr;
        new Command2(33, _ctx_arr = TextUtils.objectArray(_worker));
        return _ctx_arr;
    }

    public static final void connectAndSend(Object[] _payload) {
        try {
            String _resolved;
            if ((_resolved = lookupSrvRecord(((SyncSession) _payload[0]).name)) != null && _resolved.indexOf(58) > 0) {
                Vector _tok = TextUtils.splitByChar(_resolved, ':');
                ((SyncSession) _payload[0]).setServer(TextUtils.elementString(_tok, 0), Integer.parseInt(TextUtils.elementString(_tok, 1)));
                StreamSession.returnVector(_tok);
                return;
            }
            // no usable answer: connect to the host part on port 5222
            SyncSession session = (SyncSession) _payload[0];
            session.setServer(StringUtil.domainOf(session.name), 5222);
        } catch (Throwable th) {
            ((SyncSession) _payload[0]).setFailure(th);
        }
    }

    private static final String lookupSrvRecord(String domain) {
        return queryDns(StringUtil.prefixText(1185552, StringUtil.substringFrom(domain, StringUtil.separatorIndex(domain) + 1)));
    }

    private static final String queryDns(String hostname) {
        DatagramConnection udp = null;
        String result;
        try {
            CommandDispatcher.acquire(0);
            Vector labels = TextUtils.splitByChar(hostname, '.');
            ByteBuffer packet = new ByteBuffer().writeResource(792382);
            for (int i = 0; i < TextUtils.sizeOrZero(labels); i++) {
                packet.writeString8(TextUtils.elementString(labels, i));
            }
            StreamSession.returnVector(labels);
            packet.writeResource(333642);
            udp = (DatagramConnection) MainController.openFetcher(GlobalState.getText(1840930));
            Datagram dg = udp.newDatagram(packet.data, packet.size);
            udp.send(dg);
            packet.reset();
            dg = udp.newDatagram(512);
            udp.receive(dg);
            result = parseDnsResponse(dg.getData());
        } catch (Throwable th) {
            MainController.closeFetcher(udp);
            CommandDispatcher.release(0);
            throw sneakyThrow(th);
        }
        MainController.closeFetcher(udp);
        CommandDispatcher.release(0);
        return result;
    }

    // returns "host:port" from the first answer, or null when there is none
    private static final String parseDnsResponse(byte[] raw) {
        ByteBuffer bb = new ByteBuffer().writeBytes(raw);
        bb.skip(6);
        if (bb.readUnsignedShort() <= 0) {
            return null;
        }
        bb.skip(4);
        while (true) {
            int len = bb.readUnsignedByte();
            if (len == 0) {
                break;
            }
            while (true) {
                len--;
                if (len < 0) {
                    break;
                }
                bb.readUnsignedByte();
            }
        }
        bb.skip(20);
        int port = bb.readUnsignedShort();
        ByteBuffer host = new ByteBuffer();
        int len = bb.readUnsignedByte();
        while (true) {
            len--;
            if (len >= 0) {
                host.writeByte(bb.readUnsignedByte());
            } else {
                len = bb.readUnsignedByte();
                if (len == 0) {
                    return host.writeByte(58).writeIntAsString(port).toStringAndClear();
                }
                host.writeByte(46);
            }
        }
    }

    public BufferedSocket(int addressTextId) {
        this(GlobalState.getText(addressTextId));
    }

    public BufferedSocket(String _address) {
        this.address = _address;
        this.outBuffer = new ByteBuffer();
        this.inBuffer = new ByteBuffer();
        this.state = 1;
        UiActions.addWorker(this);
    }

    public final int getState() {
        if (this.error != null) {
            throw sneakyThrow(this.error);
        }
        return this.state;
    }

    public final void appendInput(ByteBuffer data) {
        if (this.error != null) {
            throw new RuntimeException();
        }
        this.inBuffer.writeBuffer(data);
    }

    public final void readOutput(ByteBuffer dest) {
        synchronized (this.lock) {
            if (this.outBuffer.size <= 0) {
                if (this.error != null) {
                    throw sneakyThrow(this.error);
                }
            } else {
                this.outBuffer.drainTo(dest);
            }
        }
    }

    public final void runStep() {
        switch (this.state) {
            case 1:
                openStream();
                return;
            case 2:
                flushOutput();
                flushInput();
                return;
            case 3:
                flushOutput();
                flushInput();
                StreamSession.closeStreams(this.lock, false);
                this.state = 0;
                return;
            default:
                UiActions.removeWorker(this);
                return;
        }
    }

    private void openStream() {
        try {
            this.lock = StreamSession.openStreams(new ByteBuffer().writeResource(594509).writeStringRaw(this.address).toStringAndClear(), GlobalState.isSet(112));
            if (this.state == 1) {
                this.state = 2;
            }
            this.address = null;
        } catch (Throwable ioe) {
            this.state = -1;
            this.error = ioe;
            StreamSession.closeStreams(this.lock, false);
        }
    }

    private void flushOutput() {
        try {
            if (this.state >= 2 && this.lock != null) {
                this.outBuffer.readFrom(this.lock);
            }
        } catch (Throwable ioe) {
            this.state = -1;
            this.error = ioe;
            StreamSession.closeStreams(this.lock, false);
        }
    }

    private void flushInput() {
        try {
            if (this.state >= 2 && this.lock != null) {
                this.inBuffer.writeTo(this.lock);
            }
        } catch (Throwable ioe) {
            this.state = -1;
            this.error = ioe;
            StreamSession.closeStreams(this.lock, false);
        }
    }

    public final String describeError() {
        return StreamSession.releaseString(StreamSession.borrowStringBuffer().append(this.error).append('\n').append(GlobalState.getText(802)));
    }

    public final boolean isIoError() {
        return this.error != null && (this.error instanceof IOException);
    }

    public final String getErrorMessage() {
        Throwable t = this.error;
        if (t == null) {
            return GlobalState.getText(801);
        }
        StringBuffer sb = StreamSession.borrowStringBuffer().append(t).append(GlobalState.getText(796));
        sb.append(GlobalState.getText(t instanceof IllegalArgumentException ? 797 : t instanceof ConnectionNotFoundException ? 798 : t instanceof IOException ? 799 : t instanceof SecurityException ? 800 : 358));
        return StreamSession.releaseString(sb);
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
