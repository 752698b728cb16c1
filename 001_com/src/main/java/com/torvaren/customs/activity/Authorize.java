/*
 * Class with no fields, methods or supertypes beyond Object.
 */
package com.torvaren.customs.activity;

public class Authorize
{

}
