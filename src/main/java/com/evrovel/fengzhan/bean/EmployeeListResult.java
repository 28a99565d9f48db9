/*
 * Holds the store's employee list, with each employee's id, name, phone and admin flag.
 */
package com.evrovel.fengzhan.bean;

import java.util.List;

public class EmployeeListResult {
    private List<ListDTO> list;

    public List<ListDTO> getList() {
        return list;
    }

    /**
     * Filled from the response; there are no setters, so entries are read-only here.
     */
    public static class ListDTO {
        private int empId;
        private String empName;
        private String empPhone;
        private boolean isAdmin;

        public int getEmpId() {
            return empId;
        }

        public String getEmpName() {
            return empName;
        }

        public String getEmpPhone() {
            return empPhone;
        }

        public boolean isIsAdmin() {
            return isAdmin;
        }
    }
}
