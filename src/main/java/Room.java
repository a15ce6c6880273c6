/*
 * Holds a room's ID, a frame stream and its checked-in users; the test expects each user listed
 * once.
 */
import io.grpc.stub.StreamObserver;
import java.util.ArrayList;
import stream.Simple;

public class Room {
    public long roomID;
    public StreamObserver<Simple.Package.Frame> channel;
    public ArrayList<User> inRoomUserList = new ArrayList<>();

    public Room(long roomID, StreamObserver<Simple.Package.Frame> channel) {
        this.roomID = roomID;
        this.channel = channel;
    }
}
