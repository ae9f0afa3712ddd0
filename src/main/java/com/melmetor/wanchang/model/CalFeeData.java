/*
 * Mutable pair of int fields, age and number, both 0 until set, with plain getters and setters.
 */
package com.melmetor.wanchang.model;

public class CalFeeData {
    private int age;
    private int number;

    public int getAge() { return age; }
    public void setAge(int age) { this.age = age; }
    public int getNumber() { return number; }
    public void setNumber(int number) { this.number = number; }
}
