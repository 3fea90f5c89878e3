/*
 * Declares the Students table operations for Room: replacing inserts, key-matched deletes and
 * updates, and reads by user, by full key or of every row.
 */
package com.norrovik.school.DB_ROOM;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

/**
 * Access to the Students table; Students_DAO_Impl holds the SQL.
 */
@Dao
public interface Students_DAO {

    /**
     * REPLACE: a student whose USER_ID, BRAN_ID and STU_ID match a stored row overwrites that row
     * instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Students_ENTITY STUDENT);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<Students_ENTITY> STUDENTS);

    @Delete
    void delete(Students_ENTITY STUDENT);

    @Delete
    void delete(List<Students_ENTITY> STUDENTS);

    @Update
    void update(Students_ENTITY STUDENT);

    /**
     * Unordered, unlike getStudents; the LiveData reruns when Students changes.
     */
    @Query("SELECT * FROM Students where USER_ID=:user_id;")
    LiveData<List<Students_ENTITY>> getStudentsLive(String user_id);

    /**
     * The user's students ordered by name.
     */
    @Query("SELECT * FROM Students where USER_ID=:user_id ORDER BY STU_NAME;")
    List<Students_ENTITY> getStudents(String user_id);

    /**
     * Every user's students, in no set order.
     */
    @Query("SELECT * FROM Students;")
    List<Students_ENTITY> getAllStudents();

    /**
     * The one student with that key, or null.
     */
    @Query("SELECT * FROM Students where USER_ID=:user_id AND BRAN_ID=:BRAN_ID AND STU_ID=:STU_ID;")
    Students_ENTITY getStudent(String user_id, byte BRAN_ID, long STU_ID);
}
