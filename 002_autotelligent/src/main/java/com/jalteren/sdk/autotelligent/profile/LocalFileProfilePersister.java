package com.jalteren.sdk.autotelligent.profile;

import com.jalteren.sdk.autotelligent.utils.FileSystem;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the profile in one file, with a backup that exists only while a save is in progress.
 */
class LocalFileProfilePersister extends ProfilePersister {
    private static final Logger logger = LoggerFactory.getLogger(LocalFileProfilePersister.class);

    private static final String PROFILE_FILE_NAME = "autotelligent_profile";
    private static final String PROFILE_FILE_EXTENSION = ".atp";
    private static final String PROFILE_FILE_EXTENSION_BACKUP = ".bak";
    private static final String PROFILE_FILE_FULL_NAME = PROFILE_FILE_NAME + PROFILE_FILE_EXTENSION;
    private static final String PROFILE_FILE_BACKUP_NAME = PROFILE_FILE_NAME + PROFILE_FILE_EXTENSION_BACKUP;

    private FileSystem fileSystem;

    public LocalFileProfilePersister(ProfileSerializer profileSerializer, ExecutorService executor, FileSystem fileSystem) {
        super(profileSerializer, executor);
        this.fileSystem = fileSystem;
    }

    /**
     * Loads profile from the file.
     * If the backup file exists it is loaded instead of the default profile file, which an unfinished save may have left empty or cut short.
     * If no profile file or backup file exists calls provided listener with profile == null.
     */
    @Override
    public void performLoad(IProfileProvider.ProfileLoadedListener listener) {
        try {
            boolean tryCreateWhenMissing = true;
            boolean fallbackToInternalMedia = true;

            // A backup remains only if an earlier save stopped after the rename and before the
            // delete, so it holds the last fully saved profile.
            logger.trace("Check if backup exists: {}.", PROFILE_FILE_BACKUP_NAME);
            File profileFile = this.fileSystem.getFile(PROFILE_FILE_BACKUP_NAME, tryCreateWhenMissing, fallbackToInternalMedia);

            if (profileFile == null || !profileFile.exists()) {
                logger.trace("Backup doesn't exist at: {}", (profileFile == null ? PROFILE_FILE_BACKUP_NAME : profileFile.getAbsolutePath()));

                logger.trace("Check if file exists.");
                profileFile = this.fileSystem.getFile(PROFILE_FILE_FULL_NAME, tryCreateWhenMissing, fallbackToInternalMedia);
            }

            // Neither file present is reported as success with a null profile, not as an error.
            if (profileFile == null || !profileFile.exists()) {
                logger.trace("File doesn't exist at: {}", (profileFile == null ? PROFILE_FILE_FULL_NAME : profileFile.getAbsolutePath()));
                listener.onProfileLoaded(null, null);
                return;
            }

            logger.trace("Loading profile.");
            byte[] profileData = this.fileSystem.read(profileFile);

            logger.trace("Loaded {} bytes. Deserializing.", (profileData == null ? -1 : profileData.length));
            Profile profile = this.serializer.deserialize(profileData);

            logger.trace("Profile deserialized.");
            listener.onProfileLoaded(null, profile);
        } catch (Exception e) {
            logger.error("Failed to load profile.", e);
            listener.onProfileLoaded(e, null);
        }
    }

    /**
     * Saves profile to the file.
     * Before saving backups existing file.
     * On successfully saving removes backup.
     */
    @Override
    public void performSave(final Profile profile, IProfileProvider.ProfileSavedListener listener) {
        try {
            logger.trace("Serializing profile.");
            // A null result fails on .length below and is reported to the listener as a save
            // error.
            byte[] profileData = this.serializer.serialize(profile);

            logger.trace("Profile serialized. Content size: {} bytes.", profileData.length);
            ByteArrayInputStream is = new ByteArrayInputStream(profileData);
            boolean tryCreateWhenMissing = false;
            boolean fallbackToInternalMedia = true;
            File profileFile = this.fileSystem.getFile(PROFILE_FILE_FULL_NAME, tryCreateWhenMissing, fallbackToInternalMedia);
            File backupFile = this.fileSystem.getFile(PROFILE_FILE_BACKUP_NAME, tryCreateWhenMissing, fallbackToInternalMedia);
            boolean overrideBackupFile = true;

            logger.trace("Moving existing profile file, if exists into backup, removing existing backup.");
            // Order matters: the current file moves to the backup, overwriting any old backup,
            // then the new data is written, then the backup is deleted. If writing fails the
            // backup stays, and load uses it instead of the profile file.
            this.fileSystem.renameTo(profileFile, backupFile, overrideBackupFile);

            logger.trace("Saving profile file.");
            this.fileSystem.write(is, profileFile);

            logger.trace("Removing backup.");
            this.fileSystem.deleteIfExists(backupFile);

            // The listener gets the same instance it was given, on success and on failure.
            listener.onProfileSaved(null, profile);
        } catch (Exception e) {
            logger.error("Failed to save profile.", e);
            listener.onProfileSaved(e, profile);
        }
    }
}
