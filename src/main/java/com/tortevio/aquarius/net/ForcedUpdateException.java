/*
 * Thrown when a non-success reply carries X-Client-Upgrade set to force.
 */
package com.tortevio.aquarius.net;

import java.io.IOException;

public class ForcedUpdateException extends IOException {
}
