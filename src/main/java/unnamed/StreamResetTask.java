/*
 * When executed, writes the stream id and status code through the connection's writer. If that
 * write throws IOException, it calls closeStream(2, 2) instead and drops any IOException from that
 * too, so no IOException leaves execute.
 */
package unnamed;

import java.io.IOException;

/**
 * Sends a stream reset for one stream. The task name is formatted from nameArgs.
 */
public final class StreamResetTask extends Task {

    public final int streamId;
    public final int statusCode;
    public final StreamConnection connection;

    public StreamResetTask(StreamConnection connection, Object[] nameArgs, int streamId, int statusCode) {
        // The format holds %s then %d, so nameArgs should supply a value for each in that order.
        super("OkHttp %s stream %d", nameArgs);
        this.connection = connection;
        this.streamId = streamId;
        this.statusCode = statusCode;
    }

    @Override
    public final void execute() {
        try {
            connection.writer.write(this.streamId, this.statusCode);
        } catch (IOException e) {
            try {
                connection.closeStream(2, 2);
            } catch(IOException ignored) {}

        }
    }
}
