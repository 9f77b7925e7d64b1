/*
 * Tells Hilt how to build the app-wide download repository, storage preferences, downloader and
 * extractor manager, so each is created once and shared by everything that injects it. Each
 * provider takes only the application context or an already-bound DAO, so none of them holds onto
 * an Activity.
 */
package com.velvelor.fastsave.di

import android.content.Context
import com.velvelor.fastsave.data.local.DownloadDao
import com.velvelor.fastsave.data.local.DownloadRepository
import com.velvelor.fastsave.data.local.DownloadRepositoryImpl
import com.velvelor.fastsave.downloader.StoragePreferences
import com.velvelor.fastsave.downloader.VideoDownloader
import com.velvelor.fastsave.extractor.VideoExtractorManager
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    /**
     * Hands out the repository interface and hides the Room-backed implementation, so callers
     * depend only on DownloadRepository.
     */
    @Provides
    @Singleton
    fun provideRepository(downloadDao: DownloadDao): DownloadRepository =
        DownloadRepositoryImpl(downloadDao)

    /**
     * The application context outlives any single screen, so this single shared instance cannot
     * leak an Activity.
     */
    @Provides
    @Singleton
    fun provideStoragePreferences(@ApplicationContext context: Context): StoragePreferences =
        StoragePreferences(context)

    @Provides
    @Singleton
    fun provideVideoDownloader(@ApplicationContext context: Context): VideoDownloader =
        VideoDownloader(context)

    /**
     * Takes no dependencies, so its single instance is created lazily on first injection.
     */
    @Provides
    @Singleton
    fun provideExtractorManager(): VideoExtractorManager =
        VideoExtractorManager()
}
