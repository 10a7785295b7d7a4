package org.pelvivik;

/**
 * A detection state of {@link CharsetDetector}; the detector only declares a field of this type
 * and reads none of its members.
 */
final class CharsetInfo {
}
