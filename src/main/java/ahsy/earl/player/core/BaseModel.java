/*
 * Maps annotated fields of model subclasses to and from JSON objects and Android Parcels through
 * reflection. Each concrete class gets one ModelSchema, built on first use and kept in a static
 * map. The schema lists that class's @ModelField fields, its own and its superclasses', sorted by
 * name, with a type tag per field. Instance and static entry points fetch the schema and hand the
 * model to it, and nested models and lists of models recurse back into these entry points. Parcel
 * writing and reading both walk the same sorted array, so the layout depends only on that order
 * and the tags.
 */
package ahsy.earl.player.core;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses need a public no-argument constructor, because the static parse methods and CREATOR
 * create instances with Class.newInstance and wrap any failure in a RuntimeException.
 */
public abstract class BaseModel implements Parcelable {
    private static final boolean DEBUG = true;
    /** When set, toString gives the indented JSON form (the log path sets it around toString). */
    public static boolean sFormat = false;

    /**
     * Schema cache keyed by concrete class, filled lazily by initSchemaIfNeed and
     * obtainModelSchema so the reflection over fields happens once per class rather than once per
     * instance.
     */
    private static HashMap<Class<?>, ModelSchema> sModelSchemas = new HashMap<Class<?>, ModelSchema>();

    /**
     * Shared by every subclass: createFromParcel reads the class name written by
     * ModelSchema.writeToParcel and builds that exact subclass, so a field typed as BaseModel
     * comes back as the runtime type it was written with.
     */
    public static final Parcelable.Creator<BaseModel> CREATOR = new Parcelable.Creator<BaseModel>() {
        @Override
        public BaseModel createFromParcel(Parcel source) {
            return parseFromParcel(source);
        }

        @Override
        public BaseModel[] newArray(int size) {
            return new BaseModel[size];
        }
    };

    /**
     * Per-instance shortcut to the cached schema of getClass(); null until the first call that
     * needs it.
     */
    private ModelSchema mModelSchema;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the class name, then each annotated field in schema order.
        initSchemaIfNeed();
        mModelSchema.writeToParcel(dest, this, flags);
    }

    /**
     * Looks up or builds the schema for the runtime class. Building it throws
     * IllegalArgumentException if an annotated field has an unsupported type, so that error
     * surfaces on the first parse, write or toString call.
     */
    private void initSchemaIfNeed() {
        if(mModelSchema == null) {
            Class<? extends BaseModel> clazz = getClass();
            mModelSchema = sModelSchemas.get(clazz);
            if(mModelSchema == null) {
                mModelSchema = new ModelSchema(clazz);
                sModelSchemas.put(clazz, mModelSchema);
            }
        }
    }

    /**
     * Fills this instance from API JSON, matching keys by each field's apiField; missing keys
     * leave the field as it was.
     */
    public void parseFromApi(JSONObject json) {
        initSchemaIfNeed();
        mModelSchema.parseModel(json, this, true);
    }

    /**
     * Same as parseFromApi but matches keys by Java field name, which is the naming toJson
     * produces, so toJson output parses back through here.
     */
    public void parseFromJson(JSONObject json) {
        initSchemaIfNeed();
        mModelSchema.parseModel(json, this, false);
    }


    /**
     * Static counterpart of initSchemaIfNeed for callers that hold a class rather than an
     * instance.
     */
    private static <T extends BaseModel> ModelSchema obtainModelSchema(Class<T> clazz) {
        ModelSchema schema = sModelSchemas.get(clazz);
        if(schema == null) {
            schema = new ModelSchema(clazz);
            sModelSchemas.put(clazz, schema);
        }
        return schema;
    }

    /**
     * Returns null for null input, otherwise a new instance filled by Java field name. Example: a
     * class with an annotated int count given {"count":3} returns an instance whose count is 3.
     */
    public static <T extends BaseModel> T parseFromJson(JSONObject json, Class<T> clazz) {
        if(json == null)
            return null;

        ModelSchema schema = obtainModelSchema(clazz);
        T model = null;
        try {
            model = clazz.newInstance();
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

        schema.parseModel(json, model, false);

        return model;
    }

    public static <T extends BaseModel> T parseFromApi(JSONObject json, Class<T> clazz) {
        if(json == null)
            return null;

        ModelSchema schema = obtainModelSchema(clazz);
        T model = null;
        try {
            model = clazz.newInstance();
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

        schema.parseModel(json, model, true);

        return model;
    }

    /**
     * Returns null for a null array and an empty list for an empty one; every element is parsed
     * with the API key names.
     */
    public static <T extends BaseModel> List<T> parseListFromApi(JSONArray jsonArr, Class<T> clazz) {

        if(jsonArr == null)
            return null;

        ModelSchema schema = obtainModelSchema(clazz);
        List<T> list = new ArrayList<T>(jsonArr.length());
        T model = null;
        for(int i = 0, size = jsonArr.length(); i < size; i++) {
            // a malformed element is skipped, the rest of the array is still parsed
            try {
                JSONObject elem = jsonArr.getJSONObject(i);
                model = clazz.newInstance();
                schema.parseModel(elem, model, true);
                list.add(model);
            } catch (JSONException e) {
                Log.w("", "", e);
            } catch (InstantiationException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }

        return list;
    }

    @SuppressWarnings("unchecked")
    public static <T extends BaseModel> T parseFromParcel(Parcel parcel) {

        // The first string is the class name written by ModelSchema.writeToParcel; an empty or
        // null name yields null without reading anything further from the parcel.
        String className = parcel.readString();
        if(TextUtils.isEmpty(className))
            return null;

        Class<?> clazz = null;
        T model = null;
        try {
            clazz = Class.forName(className);
            model = (T) clazz.newInstance();
            // Fields are read in the same sorted order they were written, so the named class must
            // have the same annotated fields as when the parcel was written.
            obtainModelSchema((Class<? extends BaseModel>)clazz).parseModel(parcel, model);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

        return model;
    }

    /**
     * Keys are Java field names, not apiField names.
     */
    public JSONObject toJson() {
        initSchemaIfNeed();
        return mModelSchema.toJson(this);
    }

    @Override
    public String toString() {
        initSchemaIfNeed();
        // The indented form goes through toJson and falls back to the compact field dump below if
        // building the JSON throws.
        if(sFormat) {
            try {
                return toJson().toString(4);
            } catch (JSONException e) {
                Log.w("BaseModel", "toString", e);
            }
        }
        // Produces the form {name:value,...} built by ModelSchema.toString.
        return mModelSchema.toString(this);
    }

    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface ModelField {
        String SAME_AS_NAME = "#sameAsName#";

        String apiField() default SAME_AS_NAME;

        Class<?>[] subTypes() default Void.class;
    }

    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface TempUse {

    }

    /**
     * Reflection data for one annotated field. name is the Java field name used by toJson,
     * parseFromJson and lookups; apiField is the API key; type is one of the ModelSchema TYPE_
     * tags; subTypes holds the model or element class where the type needs one.
     */
    public static final class FieldInfo implements Comparable<FieldInfo> {
        public final String     name;
        public final int        type;
        public final String     apiField;
        public final Field      field;
        public final Class<?>[] subTypes;

        public FieldInfo(String name, int type, String apiField, Field field, Class<?>[] subTypes) {
            this.name = name;
            this.type = type;
            this.apiField = apiField;
            this.field = field;
            this.subTypes = subTypes;
            // Lets the schema read and write private fields of the model.
            this.field.setAccessible(true);
        }

        @Override
        public int compareTo(FieldInfo another) {
            return this.name.compareTo(another.name);
        }
    }

    /**
     * Per-class list of annotated fields plus the conversions that walk it. It holds no per-model
     * state, so one schema serves every instance of its class.
     */
    public static final class ModelSchema {
        private static final String    TAG          =  "ModelSchema";

        /**
         * Tags compared only in the switch statements below; they are never written to a Parcel or
         * to JSON.
         */
        public static final int TYPE_INT     = 0;
        public static final int TYPE_FLOAT   = 1;
        public static final int TYPE_DOUBLE  = 2;
        public static final int TYPE_LONG    = 3;
        public static final int TYPE_STRING  = 4;
        public static final int TYPE_SHORT   = 5;
        public static final int TYPE_CHAR    = 6;
        public static final int TYPE_BYTE    = 7;
        public static final int TYPE_BOOLEAN = 8;
        public static final int TYPE_MODEL   = 9;
        public static final int TYPE_LIST    = 10;

        private String mClassName;
        private FieldInfo[] mFieldInfos;

        public ModelSchema(Class<? extends BaseModel> clazz) {
            mClassName = clazz.getName();
            mFieldInfos = parseFieldInfos(clazz);
        }

        /**
         * Collects annotated fields from the class up through each superclass, then sorts them by
         * name. getDeclaredFields gives no guaranteed order, so the sort is what makes
         * writeToParcel and parseModel agree. Example: fields title, id and count are stored as
         * count, id, title. Collections.sort is stable, so a subclass field and a superclass field
         * with the same name keep subclass-first order.
         */
        private FieldInfo[] parseFieldInfos(Class<?> clazz) {
            List<FieldInfo> fieldInfos = new ArrayList<FieldInfo>();
            while (clazz != null) {
                parseFieldInfos(clazz, fieldInfos);
                clazz = clazz.getSuperclass();
            }

            Collections.sort(fieldInfos);

            FieldInfo[] arr = new FieldInfo[fieldInfos.size()];
            fieldInfos.toArray(arr);
            return arr;
        }

        private void parseFieldInfos(Class<?> clazz, List<FieldInfo> fieldInfos) {
            Field[] fields = clazz.getDeclaredFields();
            ModelField annotation = null;
            int type = -1;
            Class<?>[] subTypes = null;
            Class<?> fieldType = null;
            String name = null;
            for(Field field : fields) {
                annotation = field.getAnnotation(ModelField.class);
                if(annotation != null) {
                    subTypes = null;
                    fieldType = field.getType();

                    if(fieldType == int.class) {
                        type = TYPE_INT;
                        subTypes = null;
                    } else if(fieldType == float.class) {
                        type = TYPE_FLOAT;
                        subTypes = null;
                    } else if(fieldType == double.class) {
                        type = TYPE_DOUBLE;
                    } else if(fieldType == long.class) {
                        type = TYPE_LONG;
                    } else if(fieldType == String.class) {
                        type = TYPE_STRING;
                    } else if(fieldType == short.class) {
                        type = TYPE_SHORT;
                    } else if(fieldType == char.class) {
                        type = TYPE_CHAR;
                    } else if(fieldType == byte.class) {
                        type = TYPE_BYTE;
                    } else if(fieldType == boolean.class) {
                        type = TYPE_BOOLEAN;
                    } else if(BaseModel.class.isAssignableFrom(fieldType)) {
                        type = TYPE_MODEL;
                        subTypes = new Class<?>[]{fieldType};
                    } else if(fieldType == List.class) {
                        Type gtype = field.getGenericType();
                        if(gtype instanceof ParameterizedType) {
                            ParameterizedType ptype = (ParameterizedType)gtype;
                            Type[] actualTypes = ptype.getActualTypeArguments();
                            subTypes = new Class<?>[actualTypes.length];
                            for(int i = 0; i < actualTypes.length; i++)
                                subTypes[i] = (Class<?>)actualTypes[i];
                        }
                        type = TYPE_LIST;
                    } else {
                        throw new IllegalArgumentException("Unsupport field type, field:" + field + " type:" + fieldType);
                    }

                    // The API key defaults to the field name; for example, field id with no
                    // apiField set gets apiField id.
                    name = annotation.apiField();
                    if(ModelField.SAME_AS_NAME.equals(name))
                        name = field.getName();

                    FieldInfo info = new FieldInfo(field.getName(), type, name, field, subTypes);
                    fieldInfos.add(info);
                }
            }
        }

        /**
         * Writes the class name and then one value per field in mFieldInfos order;
         * parseModel(Parcel, T) must read the same sequence. Reflection failures are rethrown
         * unchecked.
         */
        public <T extends BaseModel> void writeToParcel(Parcel parcel, T model, int flags) {
            // the class name goes first so that parseFromParcel can instantiate the right type
            parcel.writeString(mClassName);
            try {
                for(FieldInfo info : mFieldInfos) {
                    switch (info.type) {
                        case TYPE_INT:
                            parcel.writeInt(info.field.getInt(model));
                            break;
                        case TYPE_FLOAT:
                            parcel.writeFloat(info.field.getFloat(model));
                            break;
                        case TYPE_DOUBLE:
                            parcel.writeDouble(info.field.getDouble(model));
                            break;
                        case TYPE_LONG:
                            parcel.writeLong(info.field.getLong(model));
                            break;
                        case TYPE_STRING:
                            parcel.writeString((String)info.field.get(model));
                            break;
                        case TYPE_SHORT:
                            // Short and char are widened to int here and narrowed back on reading;
                            // for example, char 'A' travels as 65.
                            parcel.writeInt(info.field.getShort(model));
                            break;
                        case TYPE_CHAR:
                            parcel.writeInt(info.field.getChar(model));
                            break;
                        case TYPE_BYTE:
                            parcel.writeByte(info.field.getByte(model));
                            break;
                        case TYPE_BOOLEAN:
                            // Boolean is encoded as byte 1 or 0; reading treats only 1 as true.
                            parcel.writeByte((byte)(info.field.getBoolean(model) ? 1 : 0));
                            break;
                        case TYPE_MODEL:
                            // writeParcelable records the Parcelable's class before calling
                            // writeToParcel, so a nested model carries its own type and may be
                            // null.
                            parcel.writeParcelable((BaseModel)info.field.get(model), flags);
                            break;
                        case TYPE_LIST:
                            if(info.subTypes == null || info.subTypes.length != 1)
                                throw new RuntimeException("Unsupport list type:" + info.subTypes);

                            Class<?> type = info.subTypes[0];
                            // Only String and BaseModel-subclass elements are written. For any
                            // other element type nothing is written, and parseModel reads nothing
                            // for it either, so the stream stays aligned.
                            if(type == String.class) {
                                parcel.writeStringList((List<String>) info.field.get(model));
                            } else if(BaseModel.class.isAssignableFrom(type)) {
                                parcel.writeTypedList((List<BaseModel>) info.field.get(model));
                            }
                            break;
                        default:
                            break;
                    }
                }
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (IllegalArgumentException e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * Returns the model unchanged for a null parcel or model. Otherwise it reads one value per
         * field in the order writeToParcel wrote them, and any difference in order or types shifts
         * every later read.
         */
        public <T extends BaseModel> T parseModel(Parcel parcel, T model) {
            if(parcel == null || model == null)
                return model;

            for(FieldInfo info : mFieldInfos) {
                try {
                    switch (info.type) {
                        case TYPE_INT:
                            info.field.setInt(model, parcel.readInt());
                            break;
                        case TYPE_FLOAT:
                            info.field.setFloat(model, parcel.readFloat());
                            break;
                        case TYPE_DOUBLE:
                            info.field.setDouble(model, parcel.readDouble());
                            break;
                        case TYPE_LONG:
                            info.field.setLong(model, parcel.readLong());
                            break;
                        case TYPE_STRING:
                            info.field.set(model, parcel.readString());
                            break;
                        case TYPE_SHORT:
                            info.field.setShort(model, (short) parcel.readInt());
                            break;
                        case TYPE_CHAR:
                            info.field.setChar(model, (char) parcel.readInt());
                            break;
                        case TYPE_BYTE:
                            info.field.setByte(model, parcel.readByte());
                            break;
                        case TYPE_BOOLEAN:
                            info.field.setBoolean(model, (parcel.readByte() == 1));
                            break;
                        case TYPE_MODEL: {
                            // readParcelable goes through CREATOR, which rebuilds the written
                            // subclass via parseFromParcel.
                            BaseModel value = parcel.readParcelable(BaseModel.class.getClassLoader());
                            info.field.set(model, value);
                        }
                            break;
                        case TYPE_LIST:
                            // A list field without exactly one type argument is skipped here.
                            if(info.subTypes == null || info.subTypes.length != 1)
                                break;
                            Class<?> type = info.subTypes[0];
                            if(type == String.class) {
                                ArrayList<String> list = new ArrayList<String>();
                                parcel.readStringList(list);
                                info.field.set(model, list);
                            } else if(BaseModel.class.isAssignableFrom(type)) {
                                ArrayList<BaseModel> list = new ArrayList<BaseModel>();
                                // Each element is rebuilt through CREATOR, so elements keep their
                                // own runtime classes.
                                parcel.readTypedList(list, BaseModel.CREATOR);
                                info.field.set(model, list);
                            }
                            break;
                        default:
                            break;
                    }
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                } catch (IllegalArgumentException e) {
                    throw new RuntimeException(e);
                }
            }
            return model;
        }

        /**
         * Each field is looked up on its own. A missing key, or a value of the wrong JSON type,
         * throws JSONException, which is logged and leaves that field as it was while the
         * remaining fields are still parsed. Example: {"id":5} for fields id and title sets id to
         * 5, leaves title untouched and logs that title was not found.
         */
        public <T extends BaseModel> T parseModel(JSONObject json, T model, boolean fromApi) {
            if(json == null || model == null)
                return model;

            for(FieldInfo info : mFieldInfos) {

                String name = null;
                // API input uses apiField keys; JSON produced by toJson uses Java field names.
                if(fromApi)
                    name = info.apiField;
                else
                    name = info.name;

                try {
                    switch (info.type) {
                        case TYPE_INT:
                            info.field.setInt(model, json.getInt(name));
                            break;
                        case TYPE_FLOAT:
                            // JSON numbers are read as double and narrowed; for example, 1.5
                            // becomes 1.5f.
                            info.field.setFloat(model, (float)json.getDouble(name));
                            break;
                        case TYPE_DOUBLE:
                            info.field.setDouble(model, json.getDouble(name));
                            break;
                        case TYPE_LONG:
                            info.field.setLong(model, json.getLong(name));
                            break;
                        case TYPE_STRING:
                            info.field.set(model, json.getString(name));
                            break;
                        case TYPE_SHORT:
                            info.field.setShort(model, (short) json.getInt(name));
                            break;
                        case TYPE_CHAR:
                            info.field.setChar(model, (char) json.getInt(name));
                            break;
                        case TYPE_BYTE:
                            // The int is narrowed to a byte, keeping only the low 8 bits, so 300
                            // becomes 44.
                            info.field.setByte(model, (byte) json.getInt(name));
                            break;
                        case TYPE_BOOLEAN:
                            info.field.setBoolean(model, json.getBoolean(name));
                            break;
                        case TYPE_MODEL:

                            // The nested object is created from the declared field type, not a
                            // runtime type, and is parsed with the same key naming as the outer
                            // model.
                            if(info.subTypes == null || info.subTypes.length != 1)
                                break;
                            JSONObject modelJson = json.getJSONObject(name);
                            BaseModel innerModel = (BaseModel)info.subTypes[0].newInstance();
                            if(fromApi)
                                innerModel.parseFromApi(modelJson);
                            else
                                innerModel.parseFromJson(modelJson);
                            info.field.set(model, innerModel);

                            break;
                        case TYPE_LIST:
                            if(info.subTypes == null || info.subTypes.length != 1)
                                break;
                            Class<?> type = info.subTypes[0];
                            // The old list is replaced as a whole. If any element fails, the
                            // JSONException skips this field entirely and the previous list stays;
                            // parseListFromApi, by contrast, drops only the bad element.
                            JSONArray jsonArr = json.getJSONArray(name);

                            List<Object> list = new ArrayList<Object>();
                            for(int i = 0, size = jsonArr.length(); i < size; i++) {

                                // Elements whose type is neither String nor a BaseModel subclass
                                // are not added, so such a field ends up as an empty list.
                                if(type == String.class) {
                                    list.add(jsonArr.getString(i));
                                } else if(BaseModel.class.isAssignableFrom(type)) {
                                    BaseModel elemModel = (BaseModel)type.newInstance();
                                    JSONObject elemJson = jsonArr.getJSONObject(i);
                                    if(fromApi)
                                        elemModel.parseFromApi(elemJson);
                                    else
                                        elemModel.parseFromJson(elemJson);
                                    list.add(elemModel);
                                }
                            }
                            info.field.set(model, list);
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    // Only logged, so partial JSON still yields a model; reflection and
                    // instantiation errors are rethrown unchecked.
                    Log.w(TAG, "field " + name + " not found");
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                } catch (IllegalArgumentException e) {
                    throw new RuntimeException(e);
                } catch (InstantiationException e) {
                    throw new RuntimeException(e);
                }
            }
            return model;
        }

        /**
         * Builds a JSONObject keyed by Java field name, so the result feeds parseFromJson rather
         * than parseFromApi. Nested models and model lists call toJson recursively. Returns null
         * for a null model.
         */
        public <T extends BaseModel> JSONObject toJson(T model) {
            if(model == null)
                return null;

            JSONObject json = new JSONObject();
            try {
                for(FieldInfo info : mFieldInfos) {
                    switch (info.type) {
                        case TYPE_INT:
                            json.put(info.name, info.field.getInt(model));
                            break;
                        case TYPE_FLOAT:
                            json.put(info.name, info.field.getFloat(model));
                            break;
                        case TYPE_DOUBLE:
                            json.put(info.name, info.field.getDouble(model));
                            break;
                        case TYPE_LONG:
                            json.put(info.name, info.field.getLong(model));
                            break;
                        case TYPE_STRING:
                            // A null String leaves the key out, because JSONObject.put with a null
                            // value removes the mapping.
                            json.put(info.name, info.field.get(model));
                            break;
                        case TYPE_SHORT:
                            json.put(info.name, info.field.getShort(model));
                            break;
                        case TYPE_CHAR:
                            // JSONObject has no char overload of put, so the char widens to int
                            // and is written as a number, for example 'A' as 65, which parseModel
                            // reads back with getInt.
                            json.put(info.name, info.field.getChar(model));
                            break;
                        case TYPE_BYTE:
                            json.put(info.name, info.field.getByte(model));
                            break;
                        case TYPE_BOOLEAN:
                            json.put(info.name, info.field.getBoolean(model));
                            break;
                        case TYPE_MODEL:
                            BaseModel innerModel = (BaseModel)info.field.get(model);
                            // A null nested model is left out of the output in the same way.
                            json.put(info.name, innerModel == null ? null : innerModel.toJson());
                            break;
                        case TYPE_LIST:
                            JSONArray jsonArr = new JSONArray();

                            if(info.subTypes != null && info.subTypes.length == 1) {
                                Class<?> type = info.subTypes[0];

                                List<?> list;
                                if(type == String.class) {
                                    list = (List<?>)info.field.get(model);
                                    // This break leaves the switch, so a null list produces no key
                                    // at all, while a list of an unsupported element type produces
                                    // an empty array.
                                    if(list == null)
                                        break;

                                    for(Object elem : list) {
                                        jsonArr.put(elem);
                                    }
                                } else if(BaseModel.class.isAssignableFrom(type)) {
                                    list = (List<?>)info.field.get(model);
                                    if(list == null)
                                        break;

                                    for(Object elem : list) {
                                        jsonArr.put(((BaseModel)elem).toJson());
                                    }
                                }
                            }
                            json.put(info.name, jsonArr);

                            break;
                        default:
                            break;
                    }
                }
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (IllegalArgumentException e) {
                throw new RuntimeException(e);
            } catch (JSONException e) {
                // Non-finite float or double values make put throw, and that is rethrown unchecked
                // here.
                throw new RuntimeException(e);
            }

            return json;
        }

        /**
         * Lists every schema field as name:value in sorted order with a trailing comma, for
         * example {count:3,id:7,title:null,}. Nested models print through their own toString.
         */
        public <T extends BaseModel> String toString(T model) {
            if(model == null)
                return null;

            StringBuilder builder = new StringBuilder();
            builder.append('{');
            try {
                for(FieldInfo info : mFieldInfos) {
                    builder.append(info.name).append(':').append(info.field.get(model)).append(',');
                }
            } catch (IllegalArgumentException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
            builder.append('}');

            return builder.toString();
        }

        /**
         * Prints only the named fields, in the order the names are given; names with no matching
         * field are skipped. Returns null if model or names is null.
         */
        public <T extends BaseModel> String toString(T model, String... names) {
            if(model == null || names == null)
                return null;

            StringBuilder builder = new StringBuilder();
            builder.append('{');
            try {
                FieldInfo info = null;
                for(String name : names) {
                    info = getFieldInfo(name);
                    if(info != null) {
                        builder.append(info.name).append(':').append(info.field.get(model)).append(',');
                    }
                }
            } catch (IllegalArgumentException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
            builder.append('}');

            return builder.toString();
        }

        /**
         * Linear search by Java field name, returning the first match or null. When a subclass
         * field and a superclass field share a name, the subclass one comes first.
         */
        public FieldInfo getFieldInfo(String fieldName) {
            for(FieldInfo info : mFieldInfos) {
                if(info.name.equals(fieldName))
                    return info;
            }
            return null;
        }
    }

}
