/*
 * Declares no fields or methods, so instances carry no data at all.
 */
package com.aldaria.etcble.bean;

public class EmptyBean {
}
