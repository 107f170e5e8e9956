/*
 * Exercises the Login screen without ever logging in: an empty name, an unknown name and password
 * pair, values restored from preferences, and the cancel button.
 */
package com.fendaria.aviationadvocate.ui;

import android.widget.CheckBox;
import android.widget.EditText;

import com.fendaria.aviationadvocate.AppTest;
import com.fendaria.aviationadvocate.R;
import com.fendaria.aviationadvocate.utils.Pref;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Login stays in front of the gate: only its error paths can be reached. */
public class LoginTest extends AppTest {

    @Test
    public void emptyNameIsRefusedOnTheNameField() {
        Login login = start(Login.class);
        click(login, R.id.btnLogin);
        // The empty name is caught on the field itself, before any credential check.
        assertEquals(login.getString(R.string.msg_login_name_empty), ((EditText) login.findViewById(R.id.edLoginName)).getError().toString());
    }

    @Test
    public void unknownNameAndPasswordAreRefused() {
        Login login = start(Login.class);
        type(login, R.id.edLoginName, "someone");
        type(login, R.id.edLoginPassword, "wrong");
        click(login, R.id.btnLogin);
        assertEquals(login.getString(R.string.msg_invalid_login_name), ((EditText) login.findViewById(R.id.edLoginName)).getError().toString());
        // A bad pair flags only the name field; the password field has no error and the screen
        // stays open for another try.
        assertNull(((EditText) login.findViewById(R.id.edLoginPassword)).getError());
        assertTrue(!login.isFinishing());
    }

    @Test
    public void rememberedValuesAreFilledIn() {
        // Preferences are written before the screen starts so it can read them while being
        // created; with P_REMEMBER true the stored name and password appear in the fields.
        Pref.init(app()).setString("P_LOGIN", "pilot");
        Pref.init(app()).setString("P_PWD", "secret");
        Pref.init(app()).setBoolean("P_REMEMBER", true);
        Login login = start(Login.class);
        assertEquals("pilot", text(login, R.id.edLoginName));
        assertEquals("secret", text(login, R.id.edLoginPassword));
        assertTrue(((CheckBox) login.findViewById(R.id.cbRemember)).isChecked());
    }

    @Test
    public void cancelClosesTheScreen() {
        Login login = start(Login.class);
        click(login, R.id.btnCancel);
        assertTrue(login.isFinishing());
    }
}
