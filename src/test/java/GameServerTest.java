/*
 * Plays the hotel against a real server on a free port over one frames stream: helpers encode
 * check-ins and broadcasts, and assertPush checks the next push field by field. Some tests call
 * the handler's send and room methods directly.
 */
import static org.junit.Assert.*;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;
import io.grpc.ManagedChannel;
import io.grpc.ManagedChannelBuilder;
import io.grpc.Server;
import io.grpc.stub.BlockingClientCall;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import stream.Simple;
import stream.StreamGrpc;

public class GameServerTest {
    GameServer handler = new GameServer();
    Server server;
    ManagedChannel channel;
    BlockingClientCall<Simple.Package.Frame, Simple.Package.Frame> hotel;

    @Before
    public void checkInUsersOneAndTwoToRoomSevenAndOneAgain() throws Exception {
        GameServerData.gameID = 42;
        server = GameServer.start(0, handler);
        channel = ManagedChannelBuilder.forAddress("localhost", server.getPort()).usePlaintext().build();
        hotel = StreamGrpc.newBlockingV2Stub(channel).frames();
        checkin(7, 1);
        checkin(7, 2);
        checkin(7, 1);
        broadcast(7, "ready");
        assertPush(7, "ready");
    }

    @After
    public void stop() {
        channel.shutdownNow();
        server.shutdownNow();
    }

    void send(int cmdId, MessageLite.Builder message) throws Exception {
        hotel.write(GameServerUtil.PushToHotelBuild(cmdId, message.build().toByteString()));
    }

    void checkin(long roomID, int userID) throws Exception {
        send(1601, Gshotel.PlayerCheckin.newBuilder().setRoomID(roomID).setUserID(userID));
    }

    void broadcast(long roomID, String text) throws Exception {
        send(1503, Gshotel.HotelBroadcast.newBuilder().setRoomID(roomID).setCpProto(ByteString.copyFromUtf8(text)));
    }

    /**
     * Expects the next frame within 5 seconds to be a 1505 push for game 42; with no ids it must
     * target the whole room, else exactly those users, so assertPush(7, "two", 2) wants
     * UserTypeSpecific with dstUids [2].
     */
    void assertPush(long roomID, String text, Integer... dstUids) throws Exception {
        Simple.Package.Frame frame = hotel.read(5, TimeUnit.SECONDS);
        assertEquals(1505, frame.getCmdId());
        assertEquals(Gshotel.PushToHotelMsg.newBuilder().setRoomID(roomID).setGameID(42).setCpProto(ByteString.copyFromUtf8(text)).addAllDstUids(List.of(dstUids))
                .setPushType(dstUids.length == 0 ? Gshotel.PushMsgType.UserTypeAll : Gshotel.PushMsgType.UserTypeSpecific).build(),
                Gshotel.PushToHotelMsg.parseFrom(frame.getMessage()));
    }

    @Test
    public void broadcastIsPushedToAllUsersOfItsRoomOnly() throws Exception {
        // Room 8 has no check-ins, so if this produced a push the next read would not be "hello".
        broadcast(8, "nobody");
        broadcast(7, "hello");
        assertPush(7, "hello");
    }

    @Test
    public void sendsToGivenUsersOrToAll() throws Exception {
        assertTrue(handler.sendMsgToOtherUserInRoom(7, "two".getBytes(), 2));
        assertPush(7, "two", 2);
        assertTrue(handler.sendMsgToAllUserInRoom(7, "all".getBytes()));
        assertPush(7, "all");
    }

    @Test
    public void closedRoomTakesNoMoreSends() throws Exception {
        // After room 7 is closed with command 1506, the push for room 8 shows the close frame was
        // handled first, so the direct send to room 7 must fail.
        send(1506, Gshotel.CloseConnect.newBuilder().setRoomID(7));
        checkin(8, 1);
        broadcast(8, "next");
        assertPush(8, "next");
        assertFalse(handler.sendMsgToAllUserInRoom(7, "gone".getBytes()));
    }

    @Test
    public void listsEachUserOnceAndRemovesOnlyAKnownUser() {
        Room room = handler.roomMap.get(7L);
        handler.roomRemoveUser(room, 1);
        // Removing unknown user 3 changes nothing, and user 2 being left alone shows the repeated
        // check-in of user 1 was stored once.
        handler.roomRemoveUser(room, 3);
        assertEquals(1, room.inRoomUserList.size());
        assertEquals(2, room.inRoomUserList.get(0).userID);
    }

    @Test
    public void streamGoesOnAfterReplyForUnknownRoomAndBadFrame() throws Exception {
        send(1303, Gsmvs.Reply.newBuilder().setRoomID(8));
        hotel.write(GameServerUtil.PushToHotelBuild(1601, ByteString.copyFromUtf8("\377")));
        broadcast(7, "alive");
        assertPush(7, "alive");
    }
}
