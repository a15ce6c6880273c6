/*
 * Wraps a command id and serialized payload into the Frame sent on streams.
 */
import com.google.protobuf.ByteString;
import stream.Simple;

public class GameServerUtil {
    public static Simple.Package.Frame PushToHotelBuild(int cmdId, ByteString message) {
        return Simple.Package.Frame.newBuilder().setCmdId(cmdId).setMessage(message).build();
    }
}
