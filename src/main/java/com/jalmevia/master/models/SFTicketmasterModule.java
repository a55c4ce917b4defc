package com.jalmevia.master.models;

/**
 * A tm_presence module; its keys are in SFModule.
 */
public class SFTicketmasterModule extends SFModule {
}
