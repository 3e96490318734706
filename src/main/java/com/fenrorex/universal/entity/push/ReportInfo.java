package com.fenrorex.universal.entity.push;

/** The device report that ReportHepler sends in a BaseMsg; no field is read by the library. */
public class ReportInfo {
}
