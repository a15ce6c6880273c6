/*
 * Serves the gRPC Stream service: each frame the hotel writes on a frames stream goes to the
 * inherited onGameClientEvent together with that stream's reply side. start runs onStart once the
 * server is up and onStop from a JVM shutdown hook; onRoomEvent forwards a broadcast's payload to
 * the whole room.
 */
import com.google.protobuf.InvalidProtocolBufferException;
import io.grpc.Server;
import io.grpc.ServerBuilder;
import io.grpc.stub.StreamObserver;
import stream.Simple;
import stream.StreamGrpc;

// The game's handler, sending each room broadcast to the room; main starts the server.
public class GameServer extends GameServerRoomEventHandler implements StreamGrpc.AsyncService {
    public static void main(String[] args) throws Exception {
        // Arguments are port then game ID, defaulting to 9090 and 1; for example "9191 5" serves
        // on 9191 as game 5.
        GameServerData.gameID = args.length > 1 ? Integer.parseInt(args[1]) : 1;
        start(args.length > 0 ? Integer.parseInt(args[0]) : 9090, new GameServer()).awaitTermination();
    }

    public static Server start(int port, GameServer handler) throws Exception {
        // Port 0 binds a free port, which getPort then reports, as the test relies on.
        Server server = ServerBuilder.forPort(port).addService(StreamGrpc.bindService(handler)).build().start();
        handler.onStart();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            server.shutdown();
            handler.onStop();
        }));
        logger.info("game server listening on port " + server.getPort());
        return server;
    }

    @Override
    public StreamObserver<Simple.Package.Frame> frames(StreamObserver<Simple.Package.Frame> hotel) {
        return new StreamObserver<>() {
            public void onNext(Simple.Package.Frame frame) {
                // A frame whose payload fails to parse is only logged, so the stream stays open
                // for later frames.
                try {
                    onGameClientEvent(frame, hotel);
                } catch (InvalidProtocolBufferException e) {
                    logger.warn("bad frame: " + e.getMessage());
                }
            }

            public void onError(Throwable t) {
                logger.warn("hotel stream failed: " + t);
            }

            public void onCompleted() {
                hotel.onCompleted();
            }
        };
    }

    @Override
    public void onRoomEvent(Room room, Simple.Package.Frame msg, StreamObserver<Simple.Package.Frame> clientChannel) throws InvalidProtocolBufferException {
        sendMsgToAllUserInRoom(room.roomID, Gshotel.HotelBroadcast.parseFrom(msg.getMessage()).getCpProto().toByteArray());
    }
}
