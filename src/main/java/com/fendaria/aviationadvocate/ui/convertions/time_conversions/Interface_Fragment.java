/*
 * Callbacks a time-conversion screen makes on its host: database access, titles, and switching
 * screens.
 */
package com.fendaria.aviationadvocate.ui.convertions.time_conversions;

import com.fendaria.aviationadvocate.db.DatabaseHandler;
import com.fendaria.aviationadvocate.utils.TimeConversions;

public interface Interface_Fragment {
    DatabaseHandler getDb();

    void setMainTitle(String title);

    void setMainTitle(int title);

    void showMain();

    void showFor(Enum<TimeConversions> getScreen);
}
