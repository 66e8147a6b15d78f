/*
 * A received fax; it carries only the common message fields.
 */
package com.torlarex.teleconsole.model;

public class Fax extends Message {
}
