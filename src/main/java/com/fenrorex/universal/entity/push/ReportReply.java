package com.fenrorex.universal.entity.push;

import java.io.Serializable;

/** The server's reply to the device report; it goes into an Intent extra, no field is read. */
public class ReportReply implements Serializable {
}
