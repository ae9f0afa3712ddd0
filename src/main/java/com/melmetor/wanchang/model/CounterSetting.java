/*
 * Groups five small value types; the outer class has no fields of its own. ProvinceBean has an id,
 * name and sort, and the other four are code/val pairs for level, resident, type and case. The
 * four pairs have identical shapes but are separate classes, so one can't be passed where another
 * is expected.
 */
package com.melmetor.wanchang.model;

public class CounterSetting {

    public static class ProvinceBean {
        private String id;
        private String name;
        /**
         * Kept as a string, so sorting by it is lexical unless it is converted first: "10" sorts
         * before "9".
         */
        private String sort;

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getSort() { return sort; }
        public void setSort(String sort) { this.sort = sort; }
    }

    public static class LevelBean {
        /**
         * code and val are stored as given; no lookup ties one to the other.
         */
        private String code;
        private String val;

        public String getCode() { return code; }
        public void setCode(String code) { this.code = code; }
        public String getVal() { return val; }
        public void setVal(String val) { this.val = val; }
    }

    public static class ResidentBean {
        private String code;
        private String val;

        public String getCode() { return code; }
        public void setCode(String code) { this.code = code; }
        public String getVal() { return val; }
        public void setVal(String val) { this.val = val; }
    }

    public static class TypeBean {
        private String code;
        private String val;

        public String getCode() { return code; }
        public void setCode(String code) { this.code = code; }
        public String getVal() { return val; }
        public void setVal(String val) { this.val = val; }
    }

    public static class CaseBean {
        private String code;
        private String val;

        public String getCode() { return code; }
        public void setCode(String code) { this.code = code; }
        public String getVal() { return val; }
        public void setVal(String val) { this.val = val; }
    }
}
