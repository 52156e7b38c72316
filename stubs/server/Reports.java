/*
 * STAND-IN for the app's REST server (the product's server is not available): the files and the
 * page it makes from what it holds: the QR-code PDF (PDFBox, codes by ZXing), the monthly head
 * count spreadsheet (Apache POI, .xls) and the "where is everyone" page.
 */
package server;

import com.fenritix.anid.web.service.pojo.GeoLocationPojo;
import com.fenritix.anid.web.service.pojo.OrgNodePojo;
import com.fenritix.anid.web.service.pojo.PartnerActivity;
import com.fenritix.anid.web.service.pojo.PartnerRecord;
import com.fenritix.anid.web.service.pojo.QRCodeTagData;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

final class Reports {

	private Reports() {}

	/** One labelled QR code per partner, eight to an A4 page. The code holds the partner id, which the face clock-in reads. */
	static byte[] qrCodePdf(List<QRCodeTagData> tags) throws IOException {
		final float cell = 180f, margin = 40f;
		try (PDDocument doc = new PDDocument()) {
			PDPage page = null;
			PDPageContentStream cs = null;
			for (int i = 0; i < tags.size(); i++) {
				if (i % 8 == 0) {
					if (cs != null) cs.close();
					page = new PDPage(PDRectangle.A4);
					doc.addPage(page);
					cs = new PDPageContentStream(doc, page);
				}
				QRCodeTagData tag = tags.get(i);
				float x = margin + (i % 2) * (cell + 80f);
				float y = page.getMediaBox().getHeight() - margin - ((i % 8) / 2 + 1) * cell;
				String text = String.valueOf(tag.getPartnerId());
				BitMatrix qr;
				try {
					qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0);
				} catch (WriterException e) {
					throw new IOException(e);
				}
				float module = (cell - 30f) / qr.getWidth();
				for (int qy = 0; qy < qr.getHeight(); qy++)
					for (int qx = 0; qx < qr.getWidth(); qx++)
						if (qr.get(qx, qy))
							cs.addRect(x + qx * module, y + cell - (qy + 1) * module, module, module);
				cs.fill();
				cs.beginText();
				cs.setFont(PDType1Font.HELVETICA, 10);
				cs.newLineAtOffset(x + 4 * module, y + 10f);
				cs.showText((tag.getPartnerName() == null ? "" : tag.getPartnerName()) + "  (" + text + ")");
				cs.endText();
			}
			if (cs != null) cs.close();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			doc.save(out);
			return out.toByteArray();
		}
	}

	/** The months (first day, local time) that have clock-in records, oldest first. */
	static List<Date> months(List<PartnerActivity> activities) {
		TreeSet<Date> months = new TreeSet<>();
		Calendar c = Calendar.getInstance();
		for (PartnerActivity a : activities) {
			if (a.getDateTime() == null) continue;
			c.setTime(a.getDateTime());
			c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1, 0, 0, 0);
			c.set(Calendar.MILLISECOND, 0);
			months.add(c.getTime());
		}
		return new ArrayList<>(months);
	}

	/**
	 * The month's head count: a row per employee who clocked in that month with 1 on each day they
	 * did, and a last row with the number of employees per day.
	 */
	static byte[] headcountXls(List<PartnerActivity> activities, Map<Long, PartnerRecord> partners,
			int year, int month, Locale locale) throws IOException {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		Map<String, boolean[]> present = new TreeMap<>();
		for (PartnerActivity a : activities) {
			if (a.getDateTime() == null || a.getType() != PartnerActivity.ActivityType.CHECKIN) continue;
			Calendar d = Calendar.getInstance();
			d.setTime(a.getDateTime());
			if (d.get(Calendar.YEAR) != year || d.get(Calendar.MONTH) != month - 1) continue;
			PartnerRecord p = partners.get(a.getPartnerId());
			String name = p == null ? String.valueOf(a.getPartnerId()) : p.getName();
			present.computeIfAbsent(name, k -> new boolean[days])[d.get(Calendar.DAY_OF_MONTH) - 1] = true;
		}
		try (HSSFWorkbook wb = new HSSFWorkbook()) {
			Sheet sheet = wb.createSheet(new SimpleDateFormat("MMMM yyyy", locale).format(c.getTime()));
			Row header = sheet.createRow(0);
			header.createCell(0).setCellValue("Employee");
			SimpleDateFormat dayFormat = new SimpleDateFormat("EEE d", locale);
			for (int day = 0; day < days; day++) {
				c.set(Calendar.DAY_OF_MONTH, day + 1);
				header.createCell(day + 1).setCellValue(dayFormat.format(c.getTime()));
			}
			int[] totals = new int[days];
			int r = 1;
			for (Map.Entry<String, boolean[]> e : present.entrySet()) {
				Row row = sheet.createRow(r++);
				row.createCell(0).setCellValue(e.getKey());
				for (int day = 0; day < days; day++)
					if (e.getValue()[day]) {
						row.createCell(day + 1).setCellValue(1);
						totals[day]++;
					}
			}
			Row total = sheet.createRow(r);
			total.createCell(0).setCellValue("Headcount");
			for (int day = 0; day < days; day++)
				total.createCell(day + 1).setCellValue(totals[day]);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			wb.write(out);
			return out.toByteArray();
		}
	}

	/** Who is clocked in at the end of [from, to): each partner whose last record there is a check-in, and where. */
	static String whereIsEveryone(List<PartnerActivity> activities, Map<Long, PartnerRecord> partners,
			Map<Long, OrgNodePojo> orgs, Map<Long, GeoLocationPojo> places, Date from, Date to) {
		Map<Long, PartnerActivity> last = new LinkedHashMap<>();
		activities.stream()
				.filter(a -> a.getDateTime() != null && !a.getDateTime().before(from) && a.getDateTime().before(to))
				.sorted(Comparator.comparing(PartnerActivity::getDateTime))
				.forEach(a -> last.put(a.getPartnerId(), a));
		SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		StringBuilder html = new StringBuilder("<html><head><title>Where is everyone</title></head><body>"
				+ "<table><tr><th>Employee</th><th>Since</th><th>Team / project</th><th>Place</th></tr>");
		for (PartnerActivity a : last.values()) {
			if (a.getType() != PartnerActivity.ActivityType.CHECKIN) continue;
			PartnerRecord p = partners.get(a.getPartnerId());
			OrgNodePojo org = a.getActivityOrgNodeId() == null ? null : orgs.get(a.getActivityOrgNodeId());
			GeoLocationPojo place = a.getLocationId() == null ? null : places.get(a.getLocationId());
			String where = place != null ? place.getDisplayName()
					: a.getLocLatitude() != null ? a.getLocLatitude() + ", " + a.getLocLongitude() : "";
			html.append("<tr><td>").append(escape(p == null ? String.valueOf(a.getPartnerId()) : p.getName()))
					.append("</td><td>").append(time.format(a.getDateTime()))
					.append("</td><td>").append(escape(org == null ? "" : org.getName()))
					.append("</td><td>").append(escape(where)).append("</td></tr>");
		}
		return html.append("</table></body></html>").toString();
	}

	private static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
