/*
 * Subclass of Validate with no members of its own, so it has only Validate's behavior.
 */
package com.torvaren.customs.activity;

public class AsynValidate extends Validate {

}
