/*
 * Combines two separate pieces: static code that finds a session's server with one UDP DNS query,
 * and instances that move bytes between buffers and an opened stream under a polled state machine.
 * resolveServer goes through lookupSrvRecord and queryDns, and parseDnsResponse turns the reply
 * into "host:port" for SyncSession.setServer. An instance built from an address registers with
 * UiActions and has runStep called repeatedly: state 1 opens the streams, 2 exchanges data, and 3
 * does a last exchange and closes. Callers fill sendBuffer through write and drain receiveBuffer
 * through read, while failures are stored and rethrown from getState and read.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Datagram;
import javax.microedition.io.DatagramConnection;

public final class DnsResolver {
    private ByteBuffer receiveBuffer;
    private ByteBuffer sendBuffer;
    private Throwable error;
    /**
     * The state is 1 before opening, 2 while open, 3 to request a last exchange and close, 0 when
     * done, and -1 after a failure.
     */
    public int state;
    /**
     * Holds the stream pair from StreamSession.openStreams. It is also the lock used by read, so
     * it must be set before read is called.
     */
    private Object[] streams;
    private String address;

    public DnsResolver() {}

    public static final Object[] startServerLookup(SyncSession session) {
        Object[] task;
        // The array handed to Command2 is the one returned, so the caller and resolveServer share
        // slot 0, the session.
        new Command2(33, task = TextUtils.objectArray(session));
        return task;
    }

    public static final void resolveServer(Object[] task) {
        try {
            String hostPort;
            // An answer is used only when it has a ':' after at least one character; for example,
            // "h:5223" gives host h and port 5223. A non-numeric port throws and ends in
            // setFailure.
            if ((hostPort = lookupSrvRecord(((SyncSession) task[0]).name)) != null && hostPort.indexOf(58) > 0) {
                Vector parts = TextUtils.splitByChar(hostPort, ':');
                ((SyncSession) task[0]).setServer(TextUtils.elementString(parts, 0), Integer.parseInt(TextUtils.elementString(parts, 1)));
                StreamSession.returnVector(parts);
                return;
            }
            // no usable answer: connect to the host part on port 5222
            SyncSession session = (SyncSession) task[0];
            session.setServer(StringUtil.domainOf(session.name), 5222);
        } catch (Throwable th) {
            ((SyncSession) task[0]).setFailure(th);
        }
    }

    private static final String lookupSrvRecord(String jid) {
        // The query name is text 1185552 followed by the part of the jid after the index returned
        // by StringUtil.separatorIndex.
        return queryDns(StringUtil.prefixText(1185552, StringUtil.substringFrom(jid, StringUtil.separatorIndex(jid) + 1)));
    }

    private static final String queryDns(String hostname) {
        DatagramConnection udp = null;
        String result;
        try {
            // Lock 0 is held during the exchange and is released on both the success and failure
            // paths.
            CommandDispatcher.acquire(0);
            Vector labels = TextUtils.splitByChar(hostname, '.');
            // The packet is the fixed prefix resource 792382, then each dot-separated label
            // written by writeString8, then the fixed suffix resource 333642.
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
            // A fresh 512-byte datagram receives the reply, and receive waits until one arrives.
            dg = udp.newDatagram(512);
            udp.receive(dg);
            result = parseDnsResponse(dg.getData());
        } catch (Throwable th) {
            MainController.closeFetcher(udp);
            CommandDispatcher.release(0);
            // The catch closes and releases before rethrowing, so the close and release below run
            // only on success.
            throw sneakyThrow(th);
        }
        MainController.closeFetcher(udp);
        CommandDispatcher.release(0);
        return result;
    }

    // returns "host:port" from the first answer, or null when there is none
    private static final String parseDnsResponse(byte[] raw) {
        // Reads the reply at fixed offsets. Skipping 6 bytes reaches the 16-bit answer count of
        // the 12-byte DNS header, where zero means no answer, and skipping 4 more passes the last
        // two header counts.
        ByteBuffer bb = new ByteBuffer().writeBytes(raw);
        bb.skip(6);
        if (bb.readUnsignedShort() <= 0) {
            return null;
        }
        bb.skip(4);
        // Skips the echoed question name label by label until it reaches the zero length byte.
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
        // The 20 bytes are 4 for the question's type and class, 12 for the answer's 2-byte name
        // pointer, type, class, 4-byte TTL and data length, and 4 for priority and weight. The
        // next short is therefore the port.
        bb.skip(20);
        int port = bb.readUnsignedShort();
        ByteBuffer host = new ByteBuffer();
        // Copies the target's labels with '.' between them. The zero length byte ends the name,
        // and ':' plus the port is appended; for example, labels "a" and "b" with port 5222 give
        // "a.b:5222".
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

    public DnsResolver(int addressTextId) {
        this(GlobalState.getText(addressTextId));
    }

    /**
     * Registers the new instance with UiActions in state 1, so the first runStep opens the stream.
     */
    public DnsResolver(String address) {
        this.address = address;
        this.receiveBuffer = new ByteBuffer();
        this.sendBuffer = new ByteBuffer();
        this.state = 1;
        UiActions.addWorker(this);
    }

    public final int getState() {
        if (this.error != null) {
            // A stored failure is rethrown as it is instead of a state being returned.
            throw sneakyThrow(this.error);
        }
        return this.state;
    }

    public final void write(ByteBuffer data) {
        if (this.error != null) {
            // Writes are refused after a failure. Otherwise the data waits in sendBuffer until the
            // next runStep in state 2 or 3.
            throw new RuntimeException();
        }
        this.sendBuffer.writeBuffer(data);
    }

    public final void read(ByteBuffer dest) {
        synchronized (this.streams) {
            // Buffered data is handed out before a failure is reported, so the error surfaces only
            // once receiveBuffer is empty. With no data and no error, dest is left unchanged.
            if (this.receiveBuffer.size <= 0) {
                if (this.error != null) {
                    throw sneakyThrow(this.error);
                }
            } else {
                this.receiveBuffer.drainTo(dest);
            }
        }
    }

    public final void runStep() {
        switch (this.state) {
            case 1:
                openStream();
                return;
            case 2:
                readSocket();
                // Each step reads before it writes.
                writeSocket();
                return;
            case 3:
                readSocket();
                writeSocket();
                // After the last exchange, the streams are closed, and state 0 makes the next
                // runStep deregister the worker.
                StreamSession.closeStreams(this.streams, false);
                this.state = 0;
                return;
            default:
                UiActions.removeWorker(this);
                return;
        }
    }

    private void openStream() {
        try {
            this.streams = StreamSession.openStreams(new ByteBuffer().writeResource(594509).writeStringRaw(this.address).toStringAndClear(), GlobalState.isSet(112));
            // The state moves to 2 only from 1, so a state set elsewhere while opening is kept;
            // the address is then dropped.
            if (this.state == 1) {
                this.state = 2;
            }
            this.address = null;
        } catch (Throwable failure) {
            this.state = -1;
            this.error = failure;
            StreamSession.closeStreams(this.streams, false);
        }
    }

    private void readSocket() {
        try {
            // The transfer is skipped unless the state is 2 or more and the streams exist, so
            // nothing moves after a failure sets -1.
            if (this.state >= 2 && this.streams != null) {
                this.receiveBuffer.readFrom(this.streams);
            }
        } catch (Throwable failure) {
            this.state = -1;
            this.error = failure;
            StreamSession.closeStreams(this.streams, false);
        }
    }

    private void writeSocket() {
        try {
            if (this.state >= 2 && this.streams != null) {
                this.sendBuffer.writeTo(this.streams);
            }
        } catch (Throwable failure) {
            this.state = -1;
            this.error = failure;
            StreamSession.closeStreams(this.streams, false);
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
        // ConnectionNotFoundException is tested before IOException, which it extends, so it gets
        // text 798 rather than 799; an unmatched type gets text 358.
        sb.append(GlobalState.getText(t instanceof IllegalArgumentException ? 797 : t instanceof ConnectionNotFoundException ? 798 : t instanceof IOException ? 799 : t instanceof SecurityException ? 800 : 358));
        return StreamSession.releaseString(sb);
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
