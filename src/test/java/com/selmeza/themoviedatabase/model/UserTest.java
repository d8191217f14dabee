/*
 * Checks that User survives a trip through serializeAsJSON. Both an account response and a stored
 * string restore the same id, name, username and avatar hash. A gap leaves the later fields at
 * their defaults, and input that cannot be parsed serializes to an empty object. Values changed
 * with setters are written out.
 */
package com.selmeza.themoviedatabase.model;

import com.selmeza.themoviedatabase.AppTestBase;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class UserTest extends AppTestBase {

    /**
     * An account response whose avatar hash sits two objects deep.
     */
    private static final String ACCOUNT = "{\"avatar\":{\"gravatar\":{\"hash\":\"0cc3\"}},\"id\":7411,"
            + "\"iso_639_1\":\"pl\",\"name\":\"Jan Kowalski\",\"username\":\"kinoman\"}";

    @Test
    public void aStoredUserIsRestoredWithItsFieldsAndStoresAgainTheSame() {
        // serializeAsJSON writes the stored form, which the constructor reads back as well.
        String stored = new User(ACCOUNT).serializeAsJSON();
        User restored = new User(stored);

        assertEquals(Arrays.asList(7411, "Jan Kowalski", "kinoman", "0cc3"),
                Arrays.asList(restored.getmId(), restored.getmName(), restored.getmUsername(), restored.getmAvatar()));
        // Serializing a restored user gives identical text again, so repeated saves and loads do
        // not drift.
        assertEquals(stored, restored.serializeAsJSON());
        assertEquals(stored, new User(restored.serializeAsJSON()).serializeAsJSON());
    }

    @Test
    public void anIncompleteAccountKeepsWhatCameBeforeTheGap() {
        User noAvatar = new User("{\"id\":7411,\"name\":\"Jan Kowalski\",\"username\":\"kinoman\"}");
        // Without the avatar object, the fields read before it are kept and the avatar is the
        // "null" string.
        assertEquals(Arrays.asList(7411, "Jan Kowalski", "kinoman", "null"),
                Arrays.asList(noAvatar.getmId(), noAvatar.getmName(), noAvatar.getmUsername(), noAvatar.getmAvatar()));
        assertEquals("kinoman", new User(noAvatar.serializeAsJSON()).getmUsername());

        User broken = new User("not json");
        assertEquals(Arrays.asList(-1, "null"), Arrays.asList(broken.getmId(), broken.getmUsername()));
        // Nothing was parsed, so nothing is written.
        assertEquals("{}", broken.serializeAsJSON());
    }

    @Test
    public void whatTheSettersChangedIsStoredAndAUserWithoutInputStoresItsFields() {
        User renamed = new User(ACCOUNT);
        renamed.setmName("Jan Nowak");
        assertEquals("Jan Nowak", new User(renamed.serializeAsJSON()).getmName());

        // A user made without input still writes out the fields set on it.
        User empty = new User();
        empty.setmUsername("kinoman");
        assertEquals("kinoman", new User(empty.serializeAsJSON()).getmUsername());
    }
}
