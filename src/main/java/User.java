/**
 * A room member, known only by its integer userID.
 */
public class User {
    public int userID;

    public User(int userID) {
        this.userID = userID;
    }
}
