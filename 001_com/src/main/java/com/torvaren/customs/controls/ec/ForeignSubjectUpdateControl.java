/*
 * Declares a class with no fields or methods of its own.
 */
package com.torvaren.customs.controls.ec;

public class ForeignSubjectUpdateControl {
}
