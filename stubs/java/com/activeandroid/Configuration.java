// Stand-in for ActiveAndroid (com.activeandroid.Configuration), outside code: database file,
// version and model classes.
package com.activeandroid;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Configuration {

    final Context context;
    final String databaseName;
    final int databaseVersion;
    final List<Class<? extends Model>> modelClasses;

    private Configuration(Builder builder) {
        this.context = builder.context;
        this.databaseName = builder.databaseName;
        this.databaseVersion = builder.databaseVersion;
        this.modelClasses = builder.modelClasses;
    }

    public static class Builder {
        private final Context context;
        /**
         * The defaults are fixed here. ActiveAndroid's builder reads AA_DB_NAME and AA_DB_VERSION
         * from the manifest, and looks for model classes itself when none are added.
         */
        private String databaseName = "Application.db";
        private int databaseVersion = 1;
        private final List<Class<? extends Model>> modelClasses = new ArrayList<>();

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder setDatabaseName(String databaseName) {
            this.databaseName = databaseName;
            return this;
        }

        public Builder setDatabaseVersion(int databaseVersion) {
            this.databaseVersion = databaseVersion;
            return this;
        }

        @SafeVarargs
        public final Builder addModelClasses(Class<? extends Model>... classes) {
            modelClasses.addAll(Arrays.asList(classes));
            return this;
        }

        public Configuration create() {
            return new Configuration(this);
        }
    }
}
