/*
 * GameServer implements this by pushing a broadcast frame's payload to the room's users.
 */
import com.google.protobuf.InvalidProtocolBufferException;
import io.grpc.stub.StreamObserver;
import stream.Simple;

public interface IGameServerRoomHandler {
    void onRoomEvent(Room room, Simple.Package.Frame msg, StreamObserver<Simple.Package.Frame> clientChannel) throws InvalidProtocolBufferException;
}
