/*
 * A checked exception that carries no message; its type alone signals the condition.
 */
package com.talrimex.mbedriftsnett.utils;

public class PermissionException extends Exception
{
}
