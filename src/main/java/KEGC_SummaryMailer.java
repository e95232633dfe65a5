import java.util.Vector;

/**
 * A wrapper for the Average Mailer
 * <br>
 * This mailer queues up data based on the number of entries that 
 * should be in a mail message. If the size of the vector is
 * bigger than the number allowed, then it is split and mailed
 * split.
 */

class KEGC_SummaryMailer
    extends Thread {

  private int MailSize;
  private KEGC_Client parent;

  private Vector tran;
  private Vector app;

  public KEGC_SummaryMailer(KEGC_Client kegc, Vector tran, Vector app) {
    super(kegc.summaryTG, "Summary");
    parent = kegc;
    this.tran = tran;
    this.app = app;
    MailSize = Integer.parseInt(kegc.settings.getProperty("MailSize"));

  }

  private void MailApplication() {
    Vector temp_tran = new Vector(0);

    if (app.size() > MailSize) {
      int iterations = app.size() / MailSize + 1;
      for (int x = 0; x < iterations; x++) {
        Vector temp = new Vector(MailSize);
        int end = ( (x + 1) * MailSize > app.size()) ? app.size() :
            (x + 1) * MailSize;
        for (int y = x * MailSize; y < end; y++) {
          temp.addElement(app.elementAt(y));
        }
        new KEGC_AverageMailer(parent, temp_tran, temp).start();
      }

    }
    else {
      new KEGC_AverageMailer(parent, temp_tran, app).start();
    }
  }

  private void MailTransaction() {
    Vector temp_app = new Vector(0);

    if (tran.size() > MailSize) {
      int iterations = tran.size() / MailSize + 1;
      for (int x = 0; x < iterations; x++) {
        Vector temp = new Vector(MailSize);
        int end = ( (x + 1) * MailSize > tran.size()) ? tran.size() :
            (x + 1) * MailSize;
        for (int y = x * MailSize; y < end; y++) {
          temp.addElement(tran.elementAt(y));
        }
        new KEGC_AverageMailer(parent, temp, temp_app).start();
      }

    }
    else {
      new KEGC_AverageMailer(parent, tran, temp_app).start();
    }
  }

  public void run() {

    setPriority(Thread.MIN_PRIORITY);
    if (tran.size() + app.size() >= MailSize) {
      MailTransaction();
      MailApplication();
    }
    else {
      new KEGC_AverageMailer(parent, tran, app).start();
    }

    parent.localSet.save();

  }
}
