/*
 * Carries a set of stock count totals plus a per-day breakdown held as a list of WeekListDTO rows.
 * Every count is a boxed Integer that stays null until set, so callers must check before unboxing.
 * No method computes a total or checks one against another or against the list; each value is
 * stored as given.
 */
package com.evrovel.fengzhan.bean;

import java.util.List;

public class KuCunCountBean {

    private Integer totalIn;
    private Integer todayOut;
    private Integer todayIn;
    private Integer todayInOut;
    private Integer historyIn;
    private Integer historyInTodayOut;
    private Integer stayOneDay;
    private Integer stayThreeDay;
    private Integer stayWeekDay;
    /**
     * Each entry is one row of the breakdown; the list is stored and returned by reference, so
     * changes made through the getter are visible in this object.
     */
    private List<WeekListDTO> weekList;

    public Integer getTotalIn() {
        return totalIn;
    }

    public void setTotalIn(Integer totalIn) {
        this.totalIn = totalIn;
    }

    public Integer getTodayOut() {
        return todayOut;
    }

    public void setTodayOut(Integer todayOut) {
        this.todayOut = todayOut;
    }

    public Integer getTodayIn() {
        return todayIn;
    }

    public void setTodayIn(Integer todayIn) {
        this.todayIn = todayIn;
    }

    public Integer getTodayInOut() {
        return todayInOut;
    }

    public void setTodayInOut(Integer todayInOut) {
        this.todayInOut = todayInOut;
    }

    public Integer getHistoryIn() {
        return historyIn;
    }

    public void setHistoryIn(Integer historyIn) {
        this.historyIn = historyIn;
    }

    public Integer getHistoryInTodayOut() {
        return historyInTodayOut;
    }

    public void setHistoryInTodayOut(Integer historyInTodayOut) {
        this.historyInTodayOut = historyInTodayOut;
    }

    public Integer getStayOneDay() {
        return stayOneDay;
    }

    public void setStayOneDay(Integer stayOneDay) {
        this.stayOneDay = stayOneDay;
    }

    public Integer getStayThreeDay() {
        return stayThreeDay;
    }

    public void setStayThreeDay(Integer stayThreeDay) {
        this.stayThreeDay = stayThreeDay;
    }

    public Integer getStayWeekDay() {
        return stayWeekDay;
    }

    public void setStayWeekDay(Integer stayWeekDay) {
        this.stayWeekDay = stayWeekDay;
    }

    public List<WeekListDTO> getWeekList() {
        return weekList;
    }

    public void setWeekList(List<WeekListDTO> weekList) {
        this.weekList = weekList;
    }

    /**
     * A static nested class, so rows can be created without an outer KuCunCountBean; each row
     * pairs an in count and an out count with a day label kept as a string.
     */
    public static class WeekListDTO {

        private Integer inStock;
        private Integer outStock;
        /**
         * Kept as a plain string; no parsing or format check happens here.
         */
        private String countDay;

        public Integer getInStock() {
            return inStock;
        }

        public void setInStock(Integer inStock) {
            this.inStock = inStock;
        }

        public Integer getOutStock() {
            return outStock;
        }

        public void setOutStock(Integer outStock) {
            this.outStock = outStock;
        }

        public String getCountDay() {
            return countDay;
        }

        public void setCountDay(String countDay) {
            this.countDay = countDay;
        }
    }
}
