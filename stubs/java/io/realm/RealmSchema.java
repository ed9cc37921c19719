// Stand-in for Realm Java (io.realm.RealmSchema), outside code: class name -> object schema.
package io.realm;

import java.util.HashMap;
import java.util.Map;

public class RealmSchema {

    private final Map<String, RealmObjectSchema> classes = new HashMap<>();

    public RealmObjectSchema get(String className) {
        RealmObjectSchema schema = classes.get(className);
        // An unknown class is created here on first use, while Realm's get returns null for it.
        if (schema == null) {
            schema = new RealmObjectSchema(className);
            classes.put(className, schema);
        }
        return schema;
    }
}
