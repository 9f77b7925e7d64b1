/*
 * Room data access for the download history: an ordered query that emits again when the table
 * changes, a single insert that returns the new row id, and deletes by id or of every row.
 */
package com.velvelor.fastsave.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface DownloadDao {

    /** Newest first; ties keep the later insert first. */
    @Query("SELECT * FROM downloads ORDER BY timestamp DESC, id DESC")
    fun getAllDownloads(): Flow<List<DownloadEntity>>

    @Insert
    suspend fun insertDownload(entity: DownloadEntity): Long

    @Query("DELETE FROM downloads WHERE id = :id")
    suspend fun deleteDownload(id: Long)

    @Query("DELETE FROM downloads")
    suspend fun clearAll()
}
