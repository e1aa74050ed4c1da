package com.fenvorio.driver.XMLParsers;

/**
 * Parses a search_clients reply: one TClient for each client element, as XMLParseUserData does.
 */
public class XMLParseClients extends XMLParseUserData
{
}
