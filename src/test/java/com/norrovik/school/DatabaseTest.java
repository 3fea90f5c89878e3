/*
 * Runs two Room DAO tests against the app's database from AppTestBase, with every read and write
 * going through offMain because Room rejects main-thread queries. One test checks how
 * Message_DAO.getLastMessageID picks a receiver's last message id. The other replaces one user's
 * student rows, deletes a single row and then all rows, and reads the lists back after each step.
 */
package com.norrovik.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.norrovik.school.DB_ROOM.App_DB;
import com.norrovik.school.DB_ROOM.Message_DAO;
import com.norrovik.school.DB_ROOM.Message_ENTITY;
import com.norrovik.school.DB_ROOM.Students_DAO;
import com.norrovik.school.DB_ROOM.Students_ENTITY;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The DAO rules the writers and screens rest on that no job test reaches: the last message id the
 * pulls send back, and the student list's replace and delete (issue 5).
 */
public class DatabaseTest extends AppTestBase {
    /**
     * Two receivers or users, so each test can check that one's rows never appear in the other's
     * results.
     */
    private static final String PARENT = "777100200", OTHER = "777300400";

    @Test
    public void lastMessageIdIsTheReceiversHighestNumericId() throws Exception {
        Message_DAO dao = App_DB.getInstance(app).getMessagesDAO();
        offMain(() -> {
            // These ids make text order and number order disagree: as strings "7" sorts above
            // "12", so the expected 12 shows the id is compared as a number. The empty and null
            // ids sit among them without changing that result.
            for (String id : new String[]{"7", "12", "", null}) {
                dao.insert(message(id, PARENT));
            }
            // OTHER's higher id 99 must not turn up as PARENT's last id.
            dao.insert(message("99", OTHER));
            dao.insert(message("", "-1"));
            dao.insert(message(null, "-1"));
            return null;
        });
        assertEquals(Integer.valueOf(12), offMain(() -> dao.getLastMessageID(PARENT)));
        // Receiver "-1" has only an empty and a null id, and its answer is 0 rather than null. A
        // receiver with no rows at all gives null, as the next assertion checks.
        assertEquals(Integer.valueOf(0), offMain(() -> dao.getLastMessageID("-1")));
        assertNull(offMain(() -> dao.getLastMessageID("777999999")));
    }

    @Test
    public void studentListIsReplacedPerUserAndDeleted() throws Exception {
        Students_DAO dao = App_DB.getInstance(app).getStudentsDAO();
        offMain(() -> {
            // PARENT gets rows in branches 1 and 2 and OTHER gets one row, so the replace below
            // must touch PARENT's rows only.
            dao.insert(Arrays.asList(student(PARENT, 1, 1001, "أحمد", 'M'), student(PARENT, 2, 2001, "فاطمة", 'F')));
            dao.insert(Arrays.asList(student(OTHER, 1, 1002, "خالد", 'M')));
            // the list screen's refresh: the rows it holds go, the server's list comes in
            dao.delete(dao.getStudents(PARENT));
            // The new list reuses the key (PARENT, 2, 2001) with a changed name and adds branch 1
            // student 1003. The rows are inserted in the opposite order to the one expected back,
            // so the assertion below also pins getStudents' own ordering.
            dao.insert(Arrays.asList(student(PARENT, 2, 2001, "فاطمة علي", 'F'), student(PARENT, 1, 1003, "سعيد", 'M')));
            return null;
        });
        assertEquals(Arrays.asList("سعيد", "فاطمة علي"), offMain(() -> names(dao.getStudents(PARENT))));
        assertEquals(Arrays.asList("خالد"), offMain(() -> names(dao.getStudents(OTHER))));
        // The deleted (PARENT, 1, 1001) row is gone, while the re-inserted key reads back with the
        // new row's values.
        assertNull(offMain(() -> dao.getStudent(PARENT, (byte) 1, 1001)));
        assertEquals(Character.valueOf('F'), offMain(() -> dao.getStudent(PARENT, (byte) 2, 2001)).GENDER);

        offMain(() -> {
            // Deleting the entity that getStudent returned removes just that row and leaves the
            // other PARENT row.
            dao.delete(dao.getStudent(PARENT, (byte) 2, 2001));
            return null;
        });
        assertEquals(Arrays.asList("سعيد"), offMain(() -> names(dao.getStudents(PARENT))));
        offMain(() -> {
            // getAllStudents spans both users, so deleting its result empties the table.
            dao.delete(dao.getAllStudents());
            return null;
        });
        assertEquals(0, (int) offMain(() -> dao.getAllStudents().size()));
    }

    /**
     * Only the id and the receiver vary; every other argument is the same fixed value for each
     * message.
     */
    private static Message_ENTITY message(String id, String receiver) {
        return new Message_ENTITY(id, (byte) 2, (byte) 1, "1", "0", "0", "إدارة المدرسة", receiver, "0", 'f', "نص", "text",
                new Date(), new Date(), 'f', 'f', 'f', 'f');
    }

    /**
     * bran is narrowed to a byte, the type getStudent is called with; the remaining strings and
     * bytes are fixed values.
     */
    private static Students_ENTITY student(String user, int bran, long id, String name, char gender) {
        return new Students_ENTITY(user, (byte) bran, id, "الفرع", name, (byte) 1, "", (byte) 1, "", (byte) 1, "", (byte) 1, "",
                gender, "", "", "");
    }

    /**
     * Keeps the order the DAO returned, so the list assertions compare order as well as content.
     */
    private static List<String> names(List<Students_ENTITY> students) {
        List<String> names = new ArrayList<>();
        for (Students_ENTITY s : students) {
            names.add(s.STU_NAME);
        }
        return names;
    }
}
