/*
 * Tracks game rooms by room ID from frames that arrive on a gRPC stream, and pushes payloads back
 * through each room's stream. onGameClientEvent creates a Room or rebinds its channel on command
 * 1601, passes 1503 broadcasts for known rooms to onRoomEvent, and drops a room on 1506. The send
 * methods look the room up in the shared roomMap and write through its stored channel. A room only
 * receives sends after a checkin has stored it with a channel.
 */
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import io.grpc.netty.shaded.io.netty.channel.socket.nio.NioSocketChannel;
import io.grpc.stub.StreamObserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;

import stream.Simple;

public abstract class GameServerRoomEventHandler implements IGameServerLogic, IGameServerRoomHandler {
    /**
     * Shared by the event handler and the send methods; a ConcurrentHashMap keyed by room ID, with
     * initial capacity 256.
     */
    public Map<Long, Room> roomMap = new ConcurrentHashMap<>(256);
    static Logger logger = Log.getLogger();
    public Room room;

    /**
     * 内部处理
     */
    @Override
    public boolean onGameClientEvent(Simple.Package.Frame msg, StreamObserver<Simple.Package.Frame> clientChannel) throws InvalidProtocolBufferException {
        // Stays 0 for commands that carry no room ID; only the 1303, 1601 and 1506 branches set
        // it.
        long roomID = 0;
        Gshotel.HotelBroadcast boardMsg = Gshotel.HotelBroadcast.parseFrom(msg.getMessage());
        switch (msg.getCmdId()) {
            // Only checks for the room and logs when it is missing; roomMap is not changed.
            case 1303:
                Gsmvs.Reply reply = Gsmvs.Reply.parseFrom(msg.getMessage());
                roomID = reply.getRoomID();
                if (!roomMap.containsKey(roomID)) {
                    logger.warn("not found roomID:" + reply.getRoomID());
                }
                break;
            case 1601:
                Gshotel.PlayerCheckin checkin = Gshotel.PlayerCheckin.parseFrom(msg.getMessage());
                roomID = checkin.getRoomID();
                logger.info("onGameClientEvent: HotelPlayer " + checkin.getUserID() + " Checkin " + roomID);
                Room room = null;
                // A repeat checkin keeps the existing room and its user list and only rebinds the
                // channel to the latest caller.
                if (roomMap.containsKey(roomID)) {
                    room = roomMap.get(roomID);
                    room.channel = clientChannel;
                    logger.info("room is exist,update channel only ");
                } else {
                    room = new Room(roomID, clientChannel);
                    roomMap.put(roomID, room);
                }
                // Adds the user only when no entry has the same userID, so repeated checkins by
                // one user leave a single entry.
                if (room.inRoomUserList.stream().noneMatch(user -> user.userID == checkin.getUserID())) room.inRoomUserList.add(new User(checkin.getUserID()));
                break;
            case 1503:
                // Uses the room ID from the broadcast parsed before the switch; unknown rooms are
                // logged and the event is not passed on.
                room = roomMap.get(boardMsg.getRoomID());
                Log.getLogger().debug("HotelBroadcastCMDID_VALUE:" + boardMsg.getCpProto().toStringUtf8());
                if (null == room) {
                    logger.warn("not found roomID:" + boardMsg.getRoomID());
                    break;
                }
                onRoomEvent(room, msg, clientChannel);
                break;
            //关闭链接
            case 1506:
                Gshotel.CloseConnect close = Gshotel.CloseConnect.parseFrom(msg.getMessage());
                roomID = close.getRoomID();
                // Removing an ID that is not in the map leaves the map unchanged.
                roomMap.remove(roomID);
                break;

            default:
                break;
        }
        // Returns false for every command.
        return false;
    }

    /**
     * Lifecycle hooks with empty bodies.
     */
    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }


    /**
     * Scans the whole list and keeps the last entry whose ID matches; an unknown ID leaves the
     * list unchanged.
     */
    public void roomRemoveUser(Room room, int userID) {
        User user = null;
        for (int i = 0; i < room.inRoomUserList.size(); i++) {
            if (userID == room.inRoomUserList.get(i).userID) user = room.inRoomUserList.get(i);
        }
        if (user != null) {
            room.inRoomUserList.remove(user);
        }
    }

    /**
     * 发送将消息到指定用户或指定房间;向多个用户发送数据时userID传空，单个用户传用户id
     */
    public boolean sendMsgToOtherUserInRoom(long roomID, byte[] msg, int... toUserIDs) {
        Room room = roomMap.get(roomID);
        if (null == room || null == room.channel) {
            logger.warn("not found room or room.channel:" + roomID);
            return false;
        }
        Gshotel.PushToHotelMsg.Builder builder = Gshotel.PushToHotelMsg.newBuilder();
        builder.setCpProto(ByteString.copyFrom(msg));
        // Starts as a push to all users; the loop below narrows it when target IDs are given.
        builder.setPushType(Gshotel.PushMsgType.UserTypeAll);
        builder.setGameID(GameServerData.gameID);
        builder.setRoomID(roomID);
        // Each target ID is added as a destination and switches the type to UserTypeSpecific; a
        // null or empty array keeps UserTypeAll. For example, (42, msg, 3, 9) pushes only to users
        // 3 and 9 of room 42.
        if (toUserIDs != null) {
            for (int i = 0; i < toUserIDs.length; i++) {
                builder.addDstUids(toUserIDs[i]);
                builder.setPushType(Gshotel.PushMsgType.UserTypeSpecific);
            }
        }
        try {
            // Wraps the serialized push in a frame with command 1505 and writes it on the stream
            // stored by the latest checkin for the room.
            room.channel.onNext(GameServerUtil.PushToHotelBuild(1505, builder.build().toByteString()));
        } catch (Exception e) {
            if (null != room && null != room.channel) {
                // Logs the underlying socket channel so the failing connection can be identified.
                logger.info("exception channel:" + getChannel(room.channel));
            }
            logger.error("send fail to channelcase Exception: " + e.getCause());
            return false;
        }
        return true;
    }

    /**
     * 发送消息给房间内所有用户
     */
    public boolean sendMsgToAllUserInRoom(long roomID, byte[] msg) {
        // A null varargs array skips the target loop, so the push goes to all users.
        return sendMsgToOtherUserInRoom(roomID, msg, null);
    }


    /**
     * Follows the private fields call, delegate, stream and channel by reflection to reach the
     * Netty socket behind the observer; any failure prints the stack trace and returns null.
     */
    public static NioSocketChannel getChannel(StreamObserver<Simple.Package.Frame> driver) {
        try {
            Object serverCall = ReflectUtil.getMemberValue(driver, "call");
            Object listener = ReflectUtil.getMemberValue(serverCall, "delegate");
            Object serverStream = ReflectUtil.getMemberValue(listener, "stream");
            return (NioSocketChannel) ReflectUtil.getMemberValue(serverStream, "channel");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
