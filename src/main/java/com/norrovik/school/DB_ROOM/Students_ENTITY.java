package com.norrovik.school.DB_ROOM;

import androidx.annotation.NonNull;
import androidx.room.Entity;

/**
 * One student linked to a user (a row of the Students table). A row is identified by USER_ID,
 * BRAN_ID and STU_ID together. GENDER holds the first letter of the server's value ('M' for a
 * boy).
 */
@Entity(tableName = "Students", primaryKeys = {"USER_ID", "BRAN_ID", "STU_ID"})
public class Students_ENTITY {

    @NonNull
    public String USER_ID;
    public byte BRAN_ID;
    public long STU_ID;
    public String STU_NAME;
    public String BRAN_NAME;
    public byte DEP_ID;
    public String DEP_NAME;
    public byte LEVEL_ID;
    public String LEVEL_NAME;
    public byte CLASS_ID;
    public String CLASS_NAME;
    public byte DIV_ID;
    public String DIV_NAME;
    public Character GENDER;
    public String BRAN_DEP;
    public String CLASS_DIV;
    public String IMG_URL;

    /**
     * Note the order: BRAN_NAME comes before STU_NAME here, while the table stores STU_NAME first.
     */
    public Students_ENTITY(@NonNull String USER_ID, byte BRAN_ID, long STU_ID, String BRAN_NAME, String STU_NAME, byte DEP_ID, String DEP_NAME, byte LEVEL_ID, String LEVEL_NAME, byte CLASS_ID, String CLASS_NAME, byte DIV_ID, String DIV_NAME, Character GENDER, String BRAN_DEP, String CLASS_DIV, String IMG_URL) {
        this.USER_ID = USER_ID;
        this.BRAN_ID = BRAN_ID;
        this.STU_ID = STU_ID;
        this.BRAN_NAME = BRAN_NAME;
        this.STU_NAME = STU_NAME;
        this.DEP_ID = DEP_ID;
        this.DEP_NAME = DEP_NAME;
        this.LEVEL_ID = LEVEL_ID;
        this.LEVEL_NAME = LEVEL_NAME;
        this.CLASS_ID = CLASS_ID;
        this.CLASS_NAME = CLASS_NAME;
        this.DIV_ID = DIV_ID;
        this.DIV_NAME = DIV_NAME;
        this.GENDER = GENDER;
        this.BRAN_DEP = BRAN_DEP;
        this.CLASS_DIV = CLASS_DIV;
        this.IMG_URL = IMG_URL;
    }
}
