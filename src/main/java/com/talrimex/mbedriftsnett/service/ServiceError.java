/*
 * Empty class with no members, so instances carry no data.
 */
package com.talrimex.mbedriftsnett.service;

public class ServiceError {
}
