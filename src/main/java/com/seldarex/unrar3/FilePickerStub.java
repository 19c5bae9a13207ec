/*
 * Empty package-private class with no fields, methods or behaviour.
 */
package com.seldarex.unrar3;

class FilePickerStub {
}
