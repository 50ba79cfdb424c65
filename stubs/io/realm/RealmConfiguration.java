// In-memory stand-in for Realm (io.realm.RealmConfiguration); Realm's native core does not load on a JVM.
package io.realm;

import java.io.File;

/**
 * In-memory stand-in for Realm's RealmConfiguration: names the in-memory store (one per name and
 * process) and carries the schema version and migration. The path is where Realm would keep the
 * file, in the app's files directory; the in-memory store writes no file there.
 */
public class RealmConfiguration {

    private final String name;
    private final long schemaVersion;
    private final RealmMigration migration;

    private RealmConfiguration(Builder builder) {
        this.name = builder.name;
        this.schemaVersion = builder.schemaVersion;
        this.migration = builder.migration;
    }

    public String getRealmFileName() {
        return name;
    }

    public String getPath() {
        return new File(Realm.filesDir(), name).getAbsolutePath();
    }

    public long getSchemaVersion() {
        return schemaVersion;
    }

    public RealmMigration getMigration() {
        return migration;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RealmConfiguration)) {
            return false;
        }
        RealmConfiguration that = (RealmConfiguration) o;
        return name.equals(that.name) && schemaVersion == that.schemaVersion
                && (migration == null ? that.migration == null : migration.equals(that.migration));
    }

    @Override
    public int hashCode() {
        int result = name.hashCode();
        result = 31 * result + (int) (schemaVersion ^ (schemaVersion >>> 32));
        result = 31 * result + (migration == null ? 0 : migration.hashCode());
        return result;
    }

    public static class Builder {
        private String name = "default.realm";
        private long schemaVersion;
        private RealmMigration migration;

        public Builder() {
            Realm.checkInit();
        }

        public Builder name(String filename) {
            if (filename == null || filename.isEmpty()) {
                throw new IllegalArgumentException("A non-empty filename must be provided");
            }
            this.name = filename;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            if (schemaVersion < 0) {
                throw new IllegalArgumentException("Realm schema version numbers must be 0 (zero) or higher. Yours was: " + schemaVersion);
            }
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            if (migration == null) {
                throw new IllegalArgumentException("A non-null migration must be provided");
            }
            this.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
