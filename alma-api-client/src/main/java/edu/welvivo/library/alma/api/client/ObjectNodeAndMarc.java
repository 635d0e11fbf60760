/*
 * Pairs a JSON object with its MARC record so both travel together.
 */
package edu.welvivo.library.alma.api.client;

import com.fasterxml.jackson.databind.node.ObjectNode;

public record ObjectNodeAndMarc(ObjectNode json, org.marc4j.marc.Record marc) {
}
