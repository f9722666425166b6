/*
 * Serializable base for list rows that each give a date string through acquireStartDate.
 */
package pri.zxw.library.entity;

import java.io.Serializable;

/**
 * A list row that knows its own date ("yyyy-MM-dd HH:mm:ss").
 */
public abstract class AbstractStartDateEntity implements Serializable {

	public abstract String acquireStartDate();
}
