/*
 * Holds the user id plus the subscriptions and subscribed flag, both filled in by
 * loadSubscriptions.
 */
package app.subscriptions;

import java.util.List;

public class UserState {
    public final String userId;
    public boolean subscribed;
    public List<Subscription> subscriptions;

    public UserState( String userId, String marketPlace ){
        this.userId = userId;
    }
}
