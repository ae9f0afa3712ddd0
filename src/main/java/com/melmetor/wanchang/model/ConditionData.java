/*
 * The label and id are set once in the constructor and have no setters, so only the checked flag
 * can change after construction, by writing the field directly.
 */
package com.melmetor.wanchang.model;

/** One choice of an order-list filter (data = its label, id = the value sent). */
public class ConditionData {
    private String data;
    /** public: the lists write it as checked, the adapter reads isChecked */
    public boolean checked;
    private String id;

    public ConditionData(String data, boolean isChecked, String id) {
        this.data = data;
        this.checked = isChecked;
        this.id = id;
    }

    public String getData() { return data; }
    public boolean isChecked() { return checked; }
    public String getId() { return id; }
}
