/*
 * Wraps a chain of LyricLine nodes with a name and an optional source path and answers time
 * queries against it. root works as a cursor: findLine and getLeadTime both move it toward the
 * queried time and leave it there, so nearby successive queries walk few nodes.
 */
package lyric;

public class LyricTimeline
{
  private LyricLine root;
  private final String name;
  private final String path;

  public LyricTimeline(String name, LyricLine root)
  {
    this(name, null, root);
  }

  /**
   * A timeline read from the subtitle file at path.
   */
  public LyricTimeline(String name, String path, LyricLine root)
  {
    this.name = name;
    this.path = path;
    this.root = root;
  }

  // Time until the next line boundary, capped at 20, or -1 if there is none.
  public long getLeadTime(long time)
  {
    if (this.root == null)
      return -1L;
    long lead;
    if (time < this.root.getStartTime())
    {
      do
      {
        lead = this.root.getStartTime();
        if ((this.root.isFirst()) || (time > (this.root = this.root.getPrevious()).getEndTime()))
          break;
        lead = this.root.getEndTime();
      }
      while (time <= this.root.getStartTime());
    }
    else if (time > this.root.getEndTime())
    {
      lead = -1L;
      while (!this.root.isLast())
      {
        this.root = this.root.getNext();
        if (time < this.root.getStartTime())
        {
          lead = this.root.getStartTime();
          break;
        }
        if (time < this.root.getEndTime())
        {
          lead = this.root.getEndTime();
          break;
        }
      }
    }
    else
      lead = this.root.getEndTime();
    // A lead of 40 at time 10 returns 20, the cap; at time 35 it returns 5.
    if (lead >= time)
      return Math.min(20L, lead - time);
    return -1L;
  }

  public LyricLine findLine(long time)
  {
    if (this.root == null)
      return null;
    if (time < this.root.getStartTime())
    {
      while (!this.root.isFirst())
      {
        this.root = this.root.getPrevious();
        if (time >= this.root.getEndTime())
          return null;
        if (time >= this.root.getStartTime())
          return this.root;
      }
    }
    else
    {
      if (time <= this.root.getEndTime())
        return this.root;
      while (!this.root.isLast())
      {
        this.root = this.root.getNext();
        if (time < this.root.getStartTime())
          return null;
        if (time < this.root.getEndTime())
          return this.root;
      }
    }
    return null;
  }

  public String getName()
  {
    return this.name;
  }

  /**
   * The file the lines were read from, or null when they did not come from a file.
   */
  public String getPath()
  {
    return this.path;
  }
}
