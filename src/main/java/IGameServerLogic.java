/*
 * GameServer hands every stream frame to onGameClientEvent; start calls onStart and, at JVM
 * shutdown, onStop.
 */
import com.google.protobuf.InvalidProtocolBufferException;
import io.grpc.stub.StreamObserver;
import stream.Simple;

public interface IGameServerLogic {
    boolean onGameClientEvent(Simple.Package.Frame msg, StreamObserver<Simple.Package.Frame> clientChannel) throws InvalidProtocolBufferException;

    void onStart();

    void onStop();
}
