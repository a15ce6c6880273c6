// A stand-in for the hotel, the platform server that streams players' room events to this game server.
import com.google.protobuf.ByteString;
import com.google.protobuf.TextFormat;
import io.grpc.ManagedChannelBuilder;
import java.util.Map;
import java.util.Scanner;
import stream.Simple;
import stream.StreamGrpc;

public class Hotel {
    public static void main(String[] args) throws Exception {
        var stream = StreamGrpc.newBlockingV2Stub(ManagedChannelBuilder.forTarget("localhost:" + (args.length > 0 ? args[0] : 9090))
                .usePlaintext().build()).frames();
        for (Scanner in = new Scanner(System.in); in.hasNextLine(); ) {
            String[] word = in.nextLine().split(" ", 3);
            try {
                long roomID = Long.parseLong(word[1]);
                int cmdId = Map.of("checkin", 1601, "broadcast", 1503, "reply", 1303, "close", 1506).get(word[0]);
                var message = switch (cmdId) {
                    case 1601 -> Gshotel.PlayerCheckin.newBuilder().setRoomID(roomID).setUserID(Integer.parseInt(word[2]));
                    case 1503 -> Gshotel.HotelBroadcast.newBuilder().setRoomID(roomID).setCpProto(ByteString.copyFromUtf8(word[2]));
                    case 1303 -> Gsmvs.Reply.newBuilder().setRoomID(roomID);
                    default -> Gshotel.CloseConnect.newBuilder().setRoomID(roomID);
                };
                stream.write(GameServerUtil.PushToHotelBuild(cmdId, message.build().toByteString()));
            } catch (RuntimeException e) {
                System.out.println("skipped: " + String.join(" ", word));
            }
        }
        stream.halfClose();
        for (Simple.Package.Frame frame; (frame = stream.read()) != null; ) {
            var push = Gshotel.PushToHotelMsg.parseFrom(frame.getMessage());
            System.out.println(frame.getCmdId() + " " + push.getPushType() + " " + TextFormat.shortDebugString(push));
        }
    }
}
