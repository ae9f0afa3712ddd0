// Stand-in for the app's own server: the fee calculators, computed from the input and seed.json's "counter" settings.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static backend.Store.d;
import static backend.Store.money;
import static backend.Store.s;

/**
 * Rules (amounts in yuan; province figures from the settings):
 * - work injury (level 1..10, wage w a month): one-off disability grant = w × work_months[level];
 *   levels 1-4 also a monthly care fee = work_care[level] × the province's average wage and a
 *   monthly allowance = work_allowance[level] × w (an "others" row); levels 5-10 one-off medical
 *   and employment grants of (11 - level) × 2 and (11 - level) × 3 months of the average wage.
 *   Death (level 0): grant = 20 × the urban yearly income, funeral grant = 6 × the average wage,
 *   family pensions 40 % (spouse) and 30 % (each other relative) of w a month.
 * - traffic accident: disability compensation = yearly income (urban/rural) × years × (11 - level)
 *   / 10, years = 20, less one per year of age over 60, at least 5; death (0): income × years and
 *   a funeral fee of 6 × the average wage; family: support for dependants, 1/20 of the income a year.
 * - lawyer fee: civil and non-litigation cases by amount in tiers (up to 100 000: 4-6 %, min
 *   2 000; the part to 1 000 000: 3-5 %; above: 1-3 %), administrative cases a flat 3 000-10 000,
 *   criminal cases per stage; every figure × the province's lawyer_factor.
 * - litigation fees: the national schedule (property cases by tiers from 50 yuan up to 10 000,
 *   then 2.5 % ... 0.5 %; divorce, personality, IP, labour, administrative and other cases
 *   flat); enforcement and preservation fees by their tiers.
 */
final class Calc {
    private Calc() {
    }

    static JsonObject settings(JsonObject seed) {
        JsonObject c = seed.getAsJsonObject("counter");
        JsonObject o = new JsonObject();
        JsonArray provinces = new JsonArray();
        for (JsonElement e : c.getAsJsonArray("province")) provinces.add(Store.pick(e.getAsJsonObject(), "id", "name", "sort"));
        o.add("province", provinces);
        for (String k : new String[]{"level", "resident", "type", "case"}) o.add(k, c.get(k));
        return o;
    }

    private static JsonObject province(JsonObject seed, String id) {
        for (JsonElement e : seed.getAsJsonObject("counter").getAsJsonArray("province")) {
            if (s(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        }
        throw new IllegalArgumentException("请选择地区");
    }

    private static int level(Backend.Req r) {
        String v = r.p("level");
        if (!v.matches("\\d{1,2}") || Integer.parseInt(v) > 10) throw new IllegalArgumentException("请选择伤残等级");
        return Integer.parseInt(v);
    }

    private static double number(Backend.Req r, String name, String msg) {
        double v = d(r.p(name));
        if (v <= 0) throw new IllegalArgumentException(msg);
        return v;
    }

    private static JsonObject item(String title, double val) {
        return Api.obj("title", title, "val", money(val));
    }

    private static JsonObject row(int id, String title, String sub, String val) {
        JsonObject o = Api.obj("title", title, "sub_title", sub, "val", val);
        o.addProperty("id", id);
        return o;
    }

    private static JsonObject doc(JsonObject seed, String type) {
        for (JsonElement e : seed.getAsJsonObject("counter").getAsJsonArray("docs")) {
            if (s(e.getAsJsonObject(), "type").equals(type)) return Store.pick(e.getAsJsonObject(), "id", "title");
        }
        return Api.obj("id", "", "title", "");
    }

    private static double at(JsonObject seed, String list, int index) {
        return seed.getAsJsonObject("counter").getAsJsonArray(list).get(index).getAsDouble();
    }

    static JsonObject work(JsonObject seed, Backend.Req r) {
        JsonObject p = province(seed, r.p("area"));
        int lv = level(r);
        double w = number(r, "number", "请输入月工资");
        double avg = d(s(p, "avg_wage"));
        JsonObject o = new JsonObject();
        JsonArray others = new JsonArray();
        if (lv == 0) {
            o.add("damages", item("一次性工亡补助金", 20 * d(s(p, "urban_income"))));
            o.add("funeral_expenses", item("丧葬补助金", 6 * avg));
            JsonArray family = new JsonArray();
            family.add(row(1, "配偶抚恤金", "按月领取", money(0.4 * w)));
            family.add(row(2, "其他亲属抚恤金", "每人按月领取", money(0.3 * w)));
            o.add("family", family);
        } else {
            o.add("damages", item("一次性伤残补助金", w * at(seed, "work_months", lv - 1)));
            if (lv <= 4) {
                o.add("funeral_expenses", item("生活护理费", at(seed, "work_care", lv - 1) * avg));
                others.add(row(1, "伤残津贴", "按月领取", money(at(seed, "work_allowance", lv - 1) * w)));
            } else {
                o.add("funeral_expenses", item("生活护理费", 0));
                o.getAsJsonObject("funeral_expenses").addProperty("val", "0");
                others.add(row(1, "一次性工伤医疗补助金", "", money((11 - lv) * 2 * avg)));
                others.add(row(2, "一次性伤残就业补助金", "", money((11 - lv) * 3 * avg)));
            }
        }
        o.add("others", others);
        o.add("doc", doc(seed, "work"));
        return o;
    }

    static JsonObject traffic(JsonObject seed, Backend.Req r) {
        JsonObject p = province(seed, r.p("area"));
        int lv = level(r);
        int age = (int) number(r, "age", "请输入年龄");
        double income = d(s(p, r.p("resident_type").equals("2") ? "rural_income" : "urban_income"));
        int years = Math.max(5, 20 - Math.max(0, age - 60));
        JsonObject o = new JsonObject();
        if (lv == 0) {
            o.add("damages", item("死亡赔偿金", income * years));
            o.add("funeral_expenses", item("丧葬费", 6 * d(s(p, "avg_wage"))));
        } else {
            o.add("damages", item("残疾赔偿金", income * years * (11 - lv) / 10));
            o.add("funeral_expenses", Api.obj("title", "丧葬费", "val", "0"));
        }
        JsonArray family = new JsonArray();
        family.add(row(1, "被扶养人生活费", "每年", money(income / 20)));
        o.add("family", family);
        JsonArray others = new JsonArray();
        String[] names = {"医疗费", "误工费", "护理费", "交通费", "营养费"};
        for (int k = 0; k < names.length; k++) others.add(row(k + 1, names[k], "按实际发生填写", ""));
        o.add("others", others);
        o.add("doc", doc(seed, "traffic"));
        return o;
    }

    static JsonObject lawyer(JsonObject seed, Backend.Req r) {
        double f = d(s(province(seed, r.p("area")), "lawyer_factor"));
        String type = r.p("case_type");
        JsonObject o = new JsonObject();
        if (type.equals("2")) {
            JsonArray stages = new JsonArray();
            String[] names = {"侦查阶段", "审查起诉阶段", "一审阶段"};
            double[] min = {3000, 3000, 5000}, max = {10000, 10000, 30000};
            for (int k = 0; k < names.length; k++) stages.add(Api.obj("title", names[k], "val", money(min[k] * f) + "-" + money(max[k] * f)));
            o.addProperty("min", money(11000 * f));
            o.addProperty("max", money(50000 * f));
            o.add("criminal", stages);
        } else if (type.equals("3")) {
            o.addProperty("min", money(3000 * f));
            o.addProperty("max", money(10000 * f));
        } else if (type.equals("1") || type.equals("4")) {
            double n = number(r, "number", "请输入标的金额");
            double lo = Math.max(2000, tier(n, 0.04, 0.03, 0.01)), hi = Math.max(2000, tier(n, 0.06, 0.05, 0.03));
            o.addProperty("min", money(lo * f));
            o.addProperty("max", money(hi * f));
        } else {
            throw new IllegalArgumentException("请选择案件类型");
        }
        o.add("doc", doc(seed, "lawyer"));
        return o;
    }

    /** Cumulative tiers: to 100 000 at a, the part to 1 000 000 at b, the rest at c. */
    private static double tier(double n, double a, double b, double c) {
        return Math.min(n, 100000) * a + Math.max(0, Math.min(n, 1000000) - 100000) * b + Math.max(0, n - 1000000) * c;
    }

    static JsonObject sue(JsonObject seed, Backend.Req r) {
        String c = r.p("case_code");
        double n = d(r.p("number"));
        boolean property = r.p("property_type").equals("1");
        JsonObject o = new JsonObject();
        double[] accept;
        switch (c) {
            case "1" -> accept = new double[]{acceptance(number(r, "number", "请输入标的金额")), 0};
            case "2" -> accept = new double[]{50 + (property ? Math.max(0, n - 200000) * 0.005 : 0), 300 + (property ? Math.max(0, n - 200000) * 0.005 : 0)};
            case "3" -> accept = new double[]{100 + (property ? tierSum(n, new double[]{50000, 100000}, new double[]{0, 0.01, 0.005}) : 0),
                    500 + (property ? tierSum(n, new double[]{50000, 100000}, new double[]{0, 0.01, 0.005}) : 0)};
            case "4" -> accept = property ? new double[]{acceptance(n), 0} : new double[]{500, 1000};
            case "5" -> accept = new double[]{10, 0};
            case "6" -> accept = new double[]{50, 100};
            case "7" -> accept = new double[]{50, 100};
            default -> throw new IllegalArgumentException("请选择案件类型");
        }
        o.add("accept_fee", fee("案件受理费", accept[0], accept[1]));
        o.add("apply_fee", property && n > 0 ? fee("申请执行费", enforcement(n), 0) : fee("申请执行费", 50, 500));
        o.add("keep_fee", property && n > 0 ? fee("申请保全费", preservation(n), 0) : fee("申请保全费", 30, 0));
        o.add("doc", doc(seed, "sue"));
        return o;
    }

    private static JsonObject fee(String title, double val, double max) {
        JsonObject o = item(title, val);
        o.addProperty("max", max > 0 ? money(max) : "0");
        return o;
    }

    /** Cumulative tiers: bounds[k] ends tier k, rates has one more entry than bounds. */
    private static double tierSum(double n, double[] bounds, double[] rates) {
        double sum = 0, low = 0;
        for (int k = 0; k < rates.length; k++) {
            double high = k < bounds.length ? bounds[k] : Double.MAX_VALUE;
            if (n > low) sum += (Math.min(n, high) - low) * rates[k];
            low = high;
        }
        return sum;
    }

    private static double acceptance(double n) {
        if (n <= 10000) return 50;
        return 50 + tierSum(n, new double[]{10000, 100000, 200000, 500000, 1000000, 2000000, 5000000, 10000000, 20000000},
                new double[]{0, 0.025, 0.02, 0.015, 0.01, 0.009, 0.008, 0.007, 0.006, 0.005});
    }

    private static double enforcement(double n) {
        if (n <= 10000) return 50;
        return 50 + tierSum(n, new double[]{10000, 500000, 5000000, 10000000}, new double[]{0, 0.015, 0.01, 0.005, 0.001});
    }

    private static double preservation(double n) {
        if (n <= 1000) return 30;
        return Math.min(5000, 30 + tierSum(n, new double[]{1000, 100000}, new double[]{0, 0.01, 0.005}));
    }
}
