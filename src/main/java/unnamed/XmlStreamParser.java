/*
 * Reads characters through a one-character lookahead and collects text until a '<'. The next
 * character then decides between CDATA, comment, declaration, processing instruction, end tag and
 * start tag. Collected text is flushed and unescaped only before an element tag or at the end, so
 * text around a comment, CDATA section or processing instruction reaches the handler as one piece.
 * Start tags read their attributes into a fresh Hashtable, and an empty element is reported as a
 * start followed at once by its end. Nothing checks that start and end tags match.
 */
package unnamed;

import java.io.Reader;
import java.util.Hashtable;

/**
 * A small streaming XML reader: reads the document character by character and
 * reports it to the GpxParser as startDocument, startElement (name and
 * attributes), characters (the text between two tags), endElement and
 * endDocument. Declarations, comments, DOCTYPE and processing instructions are
 * skipped; CDATA sections are text.
 */
public final class XmlStreamParser {
  private Reader reader;
  /**
   * -2 marks an empty lookahead, since -1 is the Reader's end-of-stream value.
   */
  private int peeked = -2;

  private XmlStreamParser(Reader reader) {
    this.reader = reader;
  }

  public static void parse(GpxParser handler, Reader reader) throws Exception {
    new XmlStreamParser(reader).run(handler);
  }

  private int read() throws Exception {
    if (this.peeked != -2) {
      int c = this.peeked;
      this.peeked = -2;
      return c;
    }
    return this.reader.read();
  }

  private int peek() throws Exception {
    if (this.peeked == -2) {
      this.peeked = this.reader.read();
    }
    return this.peeked;
  }

  private void run(GpxParser handler) throws Exception {
    StringBuffer text = new StringBuffer();
    handler.startDocument();
    int c;
    while ((c = read()) != -1) {
      // Text collects across comments and other skipped parts, so "a<!--x-->b" yields a single
      // characters call with "ab".
      if (c != '<') {
        text.append((char) c);
        continue;
      }
      int next = peek();
      if (next == '!') {
        read();
        if (peek() == '[') {
          /* <![CDATA[ ... ]]> */
          skipUntil("[");
          // The first call eats the '[' after '!' and the second eats "CDATA[". For
          // "<![CDATA[a&b]]>" readUntil then returns "a&b", which is stored as "a&amp;b" so that
          // flushText turns it back into "a&b".
          skipUntil("[");
          text.append(AppContext.replaceAll("&", "&amp;", readUntil("]]>"))); // literal: its '&' stays through unescape
          continue;
        }
        // The name after "<!" tells a comment from a declaration. "<!--x-->" reads as "--x--" with
        // '>' next, and only that '>' is consumed. "<!-- x -->" reads as "--", and the rest up to
        // "-->" is skipped.
        String head = readName();
        if (head.startsWith("--")) {
          if (!(head.length() >= 4 && head.endsWith("--") && peek() == '>')) {
            skipUntil("-->");
          } else {
            read();
          }
        } else {
          skipDeclaration();
        }
        continue;
      }
      if (next == '?') {
        // Covers the XML declaration too.
        skipUntil("?>");
        continue;
      }
      // Flushing before tags is what makes each characters call hold the text between two tags.
      flushText(handler, text);
      if (next == '/') {
        read();
        String name = readName();
        // Anything after the end tag's name up to '>' is dropped.
        skipUntil(">");
        handler.endElement(name);
        continue;
      }
      String name = readName();
      Hashtable attrs = new Hashtable();
      // Consumes the start tag through its closing '>'.
      boolean empty = readAttributes(attrs);
      handler.startElement(name, attrs);
      if (empty) {
        handler.endElement(name);
      }
    }
    flushText(handler, text);
    handler.endDocument();
  }

  private static void flushText(GpxParser handler, StringBuffer text) throws Exception {
    if (text.length() > 0) {
      // Text made only of whitespace, such as a line break between tags, is also reported, since
      // only empty text is dropped.
      handler.characters(unescape(text.toString()));
      text.setLength(0);
    }
  }

  private static boolean isSpace(int c) {
    return c == ' ' || c == '\t' || c == '\r' || c == '\n';
  }

  private void skipSpaces() throws Exception {
    while (isSpace(peek())) {
      read();
    }
  }

  /* Reads a name up to a space, '=', '/' or '>' */
  private String readName() throws Exception {
    StringBuffer name = new StringBuffer();
    int c;
    while ((c = peek()) != -1 && !isSpace(c) && c != '=' && c != '/' && c != '>') {
      name.append((char) read());
    }
    return name.toString();
  }

  /* Reads the attributes of a start tag and its end; true for an empty element "<x/>" */
  private boolean readAttributes(Hashtable attrs) throws Exception {
    for (;;) {
      skipSpaces();
      // End of stream inside a tag ends it as a normal start tag.
      int c = read();
      if (c == -1 || c == '>') {
        return false;
      }
      if (c == '/') {
        skipUntil(">");
        return true;
      }
      StringBuffer name = new StringBuffer();
      // The first character of the name was already read to test for '>' or '/', so it is put back
      // in front.
      name.append((char) c);
      name.append(readName());
      skipSpaces();
      // An attribute with no '=' is stored with an empty value.
      if (peek() != '=') {
        attrs.put(name.toString(), "");
        continue;
      }
      read();
      skipSpaces();
      int quote = read();
      String value;
      if (quote == '"' || quote == '\'') {
        // A quoted value runs to the same quote character, so '>' or the other quote inside it
        // stays part of the value; without a closing quote it runs to the end of the stream.
        value = readUntil(String.valueOf((char) quote));
      } else {
        // An unquoted value is its first character plus a name read up to a space, '=', '/' or
        // '>'.
        value = String.valueOf((char) quote) + readName();
      }
      attrs.put(name.toString(), unescape(value));
    }
  }

  /* Skips "<!DOCTYPE ...>" and the like, with an internal subset in brackets */
  private void skipDeclaration() throws Exception {
    // Brackets are counted so that a '>' inside an internal subset, as in "<!DOCTYPE x [<!ENTITY a
    // 'b'>]>", does not end the declaration.
    int depth = 0;
    int c;
    while ((c = read()) != -1) {
      if (c == '[') {
        depth++;
      } else if (c == ']') {
        depth--;
      } else if (c == '>' && depth <= 0) {
        return;
      }
    }
  }

  private void skipUntil(String end) throws Exception {
    readUntil(end);
  }

  /* Reads up to the end marker and returns what came before it */
  private String readUntil(String end) throws Exception {
    // Without the marker, everything up to the end of the stream is returned.
    StringBuffer buffer = new StringBuffer();
    int c;
    while ((c = read()) != -1) {
      buffer.append((char) c);
      if (endsWith(buffer, end)) {
        buffer.setLength(buffer.length() - end.length());
        break;
      }
    }
    return buffer.toString();
  }

  private static boolean endsWith(StringBuffer buffer, String end) {
    int start = buffer.length() - end.length();
    if (start < 0) {
      return false;
    }
    for (int i = 0; i < end.length(); i++) {
      if (buffer.charAt(start + i) != end.charAt(i)) {
        return false;
      }
    }
    return true;
  }

  /* Replaces the predefined entities and character references */
  private static String unescape(String s) {
    // Text without '&' is returned unchanged.
    if (s.indexOf('&') == -1) {
      return s;
    }
    StringBuffer result = new StringBuffer();
    int i = 0;
    while (i < s.length()) {
      char c = s.charAt(i);
      int semicolon;
      // An '&' with no ';' anywhere after it is kept as a plain character.
      if (c != '&' || (semicolon = s.indexOf(';', i)) == -1) {
        result.append(c);
        i++;
        continue;
      }
      String entity = s.substring(i + 1, semicolon);
      if (entity.equals("lt")) {
        result.append('<');
      } else if (entity.equals("gt")) {
        result.append('>');
      } else if (entity.equals("amp")) {
        result.append('&');
      } else if (entity.equals("quot")) {
        result.append('"');
      } else if (entity.equals("apos")) {
        result.append('\'');
      } else if (entity.startsWith("#x") || entity.startsWith("#X")) {
        // "&#x41;" and "&#65;" both give 'A'; the code is cast to a single char.
        result.append((char) Integer.parseInt(entity.substring(2), 16));
      } else if (entity.startsWith("#")) {
        result.append((char) Integer.parseInt(entity.substring(1)));
      } else {
        // Unknown entity names are kept as written, '&' and ';' included.
        result.append('&').append(entity).append(';');
      }
      i = semicolon + 1;
    }
    return result.toString();
  }
}
