package com.torlarex.teleconsole.acrobit;

import cz.dorvezo.libsoftphone.telecom.ConnectionService;

/**
 * Connection Service for Acrobit SDK.
 * Extends the SDK's ConnectionService to handle telecom framework integration.
 */
public class AcrobitConnectionService extends ConnectionService {
    // SDK ConnectionService handles all connection logic internally
}
