package kcenter;

import java.util.ArrayList;
import java.util.List;

// Class storing the details about a group of hosts
public final class HostGroup {

  public String name;
  public List hosts;

  // Create an empty group of hosts
  public HostGroup(String name) {
    // hosts starts as an empty ArrayList so members can be added after creation.
    this.hosts = new ArrayList();
    this.name = name;
  }
}
