/*
 * A node of a doubly linked chain of timed lyric lines, each holding start and end times and text;
 * the chain can be walked from any node to either end.
 */
package lyric;

public class LyricLine
{
  private long endTime;
  private LyricLine next;
  private LyricLine previous;
  private long startTime;
  private String text;

  /**
   * Follows next links to the tail; returns this node when it has no next.
   */
  public LyricLine getLast()
  {
    LyricLine line = this;
    while (line.getNext() != null)
      line = line.getNext();
    return line;
  }

  public long getEndTime()
  {
    return this.endTime;
  }

  public LyricLine getFirst()
  {
    LyricLine line = this;
    while (line.getPrevious() != null)
      line = line.getPrevious();
    return line;
  }

  public LyricLine getNext()
  {
    return this.next;
  }

  public LyricLine getPrevious()
  {
    return this.previous;
  }

  public long getStartTime()
  {
    return this.startTime;
  }

  public String getText()
  {
    return this.text;
  }

  public boolean isSingle()
  {
    return (this.previous == null) && (this.next == null);
  }

  public boolean isFirst()
  {
    return this.previous == null;
  }

  public boolean isLast()
  {
    return this.next == null;
  }

  public void setEndTime(long endTime)
  {
    this.endTime = endTime;
  }

  public void setNext(LyricLine line)
  {
    this.next = line;
  }

  public void setPrevious(LyricLine line)
  {
    this.previous = line;
  }

  public void setStartTime(long startTime)
  {
    this.startTime = startTime;
  }

  /**
   * Strips one trailing newline only: "la\n" becomes "la" and "\n\n" becomes "\n". The text must
   * not be null.
   */
  public void setText(String text)
  {
    if (text.endsWith("\n"))
      text = text.substring(0, -1 + text.length());
    this.text = text;
  }

  @Override
  public String toString()
  {
    // Prints the whole chain from its head, whichever node it is called on, as one "start - end -
    // text" line per node.
    LyricLine line = getFirst();
    StringBuilder builder = new StringBuilder();
    do
    {
      builder.append(line.getStartTime()).append(" - ").append(line.getEndTime()).append(" - ").append(line.getText()).append("\n");
      line = line.getNext();
    }
    while (line != null);
    return builder.toString();
  }
}
