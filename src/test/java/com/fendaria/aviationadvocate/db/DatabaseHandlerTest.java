/*
 * Checks the SQLite schema that DatabaseHandler leaves behind, both for a fresh install and for a
 * file upgraded from schema version 13. The tables helper lists user tables alphabetically,
 * leaving out SQLite's internal tables and Android's android_metadata, so the comparison with ALL
 * depends only on the app's own schema.
 */
package com.fendaria.aviationadvocate.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fendaria.aviationadvocate.AppTest;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DatabaseHandlerTest extends AppTest {

    private static ArrayList<String> tables(SQLiteDatabase db) {
        ArrayList<String> names = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite_%' AND name<>'android_metadata' ORDER BY name", null)) {
            while (c.moveToNext()) names.add(c.getString(0));
        }
        return names;
    }

    /**
     * Alphabetical to match the ORDER BY in tables; ArrayList.toString produces exactly this
     * bracketed, comma-separated form.
     */
    private static final String ALL = "[aircrafts, checklists, checklists_items, climb_descent, conversions, conversions_units, fuel_types, runways, waypoints]";

    @Test
    public void freshDatabaseHasEveryTable() {
        DatabaseHandler handler = new DatabaseHandler(app());
        assertEquals(ALL, tables(handler.getReadableDatabase()).toString());
        // The handler's current version is expected to be 14, one above the file built in the
        // upgrade test.
        assertEquals(14, handler.getReadableDatabase().getVersion());
    }

    @Test
    public void versionThirteenMovesAircraftsIntoChecklistsAndChecklistsIntoItems() {
        // The version 13 file is written at this path before any handler exists, so the handler
        // opens an existing database and upgrades it instead of creating one.
        File path = app().getDatabasePath("aviation_advocate.db");
        path.getParentFile().mkdirs();
        // In version 13 checklists hang off aircrafts; after the upgrade aircraft row 7 is
        // expected as checklist 7 and checklist row 3 as checklist item 3 pointing at checklist 7.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("CREATE TABLE aircrafts(ID INTEGER PRIMARY KEY AUTOINCREMENT, AIRCRAFT_NAME VARCHAR(100))");
        old.execSQL("CREATE TABLE checklists(ID INTEGER PRIMARY KEY AUTOINCREMENT, AIRCRAFT_ID INTEGER, ITEM_NAME VARCHAR(100),"
                + " ITEM_FILE VARCHAR(100), ITEM_IS_ASSET VARCHAR(1), ITEM_DURN INTEGER, ITEM_ORDER INTEGER)");
        old.execSQL("CREATE TABLE conversions(ID INTEGER PRIMARY KEY AUTOINCREMENT, ITEM_NAME VARCHAR(100), ITEM_ORDER INTEGER)");
        old.execSQL("INSERT INTO aircrafts(ID, AIRCRAFT_NAME) VALUES (7, 'Cessna 152')");
        old.execSQL("INSERT INTO checklists VALUES (3, 7, 'RUN UP', 'MY_AUDIO_FILE9.mp3', 'F', 4000, 10)");
        old.execSQL("INSERT INTO conversions(ID, ITEM_NAME, ITEM_ORDER) VALUES (1, 'Weight', 10)");
        // setVersion stores SQLite's user_version; the handler compares it with its own version,
        // 14, and so runs the upgrade from 13.
        old.setVersion(13);
        old.close();

        DatabaseHandler handler = new DatabaseHandler(app());
        assertEquals(ALL, tables(handler.getReadableDatabase()).toString());
        Table_Checklists checklist = Table_Checklists.get(handler, 7);
        assertEquals("Cessna 152", checklist.getFieldChecklistName());
        // This checklist object was read before Table_Aircrafts.getList ran; the fresh read at the
        // end shows the aircraft id linked afterwards.
        assertEquals(0, checklist.getFieldAircraftId());
        Table_ChecklistItems item = Table_ChecklistItems.get(handler, 3);
        assertEquals(7, item.getFieldChecklistId());
        assertEquals("RUN UP", item.getFieldItemName());
        assertEquals(4000, item.getFieldItemDurn());
        // The column that version 13 lacked was added; the others stood already.
        assertEquals(0, Table_Conversions.get(handler, 1).getFieldItemRound());

        // The checklist without an aircraft gets one of its name.
        Table_Aircrafts aircraft = Table_Aircrafts.getList(handler, true).get(0);
        assertEquals("Cessna 152", aircraft.getFieldAircraftName());
        assertEquals(aircraft.getID(), Table_Checklists.get(handler, 7).getFieldAircraftId());
        assertTrue(Table_Aircrafts.getList(handler, true).size() == 1);
    }
}
