/*
 * Holds one ad content item whose url is a Gson JsonObject rather than a string, next to the same
 * ids, md5, durations and link fields as ContentStringEntity. serialPersistentFields lists every
 * other field for the default serialized form. writeObject then adds url as its JSON text after
 * those fields, and readObject parses it back, so the two methods must read and write in the same
 * order.
 */
package com.ju.sdk.cmpm.bean;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamField;
import java.io.OptionalDataException;

/**
 * url 为JSON object的广告内容
 */
public class ContentObjectEntity extends BaseContentEntity {
    /**
     * Fixed UID, so data written before compatible changes can still be read.
     */
    private static final long serialVersionUID = 3257423300838617161L;
    /**
     * url is kept out of the default form (JsonObject isn't Serializable) and written as its JSON text.
     */
    private static final ObjectStreamField[] serialPersistentFields = {
            new ObjectStreamField("adid", String.class),
            new ObjectStreamField("adIdx", String.class),
            new ObjectStreamField("md5", String.class),
            new ObjectStreamField("dur", int.class),
            new ObjectStreamField("minDur", int.class),
            new ObjectStreamField("linkContent", String.class),
            new ObjectStreamField("adPackageName", String.class),
            new ObjectStreamField("adResource", String.class),
            new ObjectStreamField("adName", String.class),
    };
    /**
     * A field missing from serialPersistentFields is not serialized. A listed name or type that
     * does not match a declaration here makes serialization fail with InvalidClassException, so
     * the list and these fields must change together.
     */
    private String adid;
    private String adIdx;

    /**
     * 图片或视频链接
     */
    private JsonObject url;

    private String md5;

    private int dur;

    private int minDur;

    private String linkContent;
    private String adPackageName;
    private String adResource;
    private String adName;


    public String getAdid() {
        return adid;
    }

    public void setAdid(String adid) {
        this.adid = adid;
    }

    public String getAdIdx() {
        return adIdx;
    }

    public void setAdIdx(String adIdx) {
        this.adIdx = adIdx;
    }

    /**
     * Returns the stored JsonObject itself, so edits a caller makes to it change this entity.
     */
    public JsonObject getUrl() {
        return url;
    }

    public void setUrl(JsonObject url) {
        this.url = url;
    }

    /**
     * Writes the default fields first, then one extra object: url's JSON text, or null. For
     * example, a url of {"w":1} is written as the string {"w":1} and read back as an equal
     * JsonObject.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(url == null ? null : url.toString());
    }

    /**
     * Reads in the same order writeObject wrote. An OptionalDataException where the url object is
     * expected is treated as having no url, and the field is left null.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        Object s;
        try {
            s = in.readObject();
        } catch (OptionalDataException e) {
            s = null;
        }
        // Invalid JSON text makes parse throw, and valid JSON that is not an object makes
        // getAsJsonObject throw IllegalStateException. Either exception ends deserialization.
        url = s == null ? null : new JsonParser().parse((String) s).getAsJsonObject();
    }

    public int getDur() {
        return dur;
    }

    public void setDur(int dur) {
        this.dur = dur;
    }

    public int getMinDur() {
        return minDur;
    }

    public void setMinDur(int minDur) {
        this.minDur = minDur;
    }

    public String getAdName() {
        return adName;
    }

    public void setAdName(String adName) {
        this.adName = adName;
    }

    public String getAdResource() {
        return adResource;
    }

    public void setAdResource(String adResource) {
        this.adResource = adResource;
    }

    public String getAdPackageName() {
        return adPackageName;
    }

    public void setAdPackageName(String adPackageName) {
        this.adPackageName = adPackageName;
    }

    public String getLinkContent() {
        return linkContent;
    }

    public void setLinkContent(String linkContent) {
        this.linkContent = linkContent;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

}
