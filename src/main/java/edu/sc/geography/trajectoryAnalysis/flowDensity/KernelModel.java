/*
 * Turns weighted point-to-point flows into a square matrix of smoothed flow between sample points,
 * offering several kernel shapes and variants. Most methods first ask STR_nearestNeighbor for the
 * points within each sample point's bandwidth and invert that into one set per point holding the
 * samples that cover it. Each flow then adds its weight, times an origin-side and a
 * destination-side kernel value, to cell [origin sample][destination sample] for every pair of
 * samples covering its two ends. No state is kept between calls, and each method builds its own
 * neighborhoods. populationCalculate and flowDensity_expected sum point weights per sample,
 * netFlowDenstiy reduces a finished matrix to its net direction, and weightCaculator_Cone supplies
 * the population-based kernel used by flowDensity_Cone.
 */
package edu.sc.geography.trajectoryAnalysis.flowDensity;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.index.strtree.STRtree;

import edu.sc.geography.trajectoryAnalysis.Point;
import edu.sc.geography.trajectoryAnalysis.PointFlow;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class KernelModel {

  /**
   * Gaussian flow density: a flow from point A to point B adds weight_flow·g(dist(A, origin
   * sample))·g(dist(B, destination sample)) to every pair of samples covering A and B, where g is
   * a Gaussian scaled by 0.399 and measured in units of that sample's own bandwidth. bandwidth
   * must have at least one entry per sample point, and every flow endpoint id must be a valid
   * index into pointlist.
   */
  public static double[][] flowDensity_Gaussian(STRtree sindex, PointFlow[] flowlist, Point[] pointlist, ArrayList<Point> sample_points,
      double[] bandwidth) {
    // Rows are origin sample indices and columns are destination sample indices; the explicit zero
    // fill gives the same values Java already puts in a new double array.
    double[][] weight = new double[sample_points.size()][sample_points.size()];
    for (int i = 0; i < sample_points.size(); i++)
      for (int j = 0; j < sample_points.size(); j++)
        weight[i][j] = 0;

    // Inverted neighborhood index: centroids[p] collects the indices of sample points whose
    // bandwidth search returned point p, so a flow endpoint can find its covering samples without
    // a new spatial query per flow.
    Set[] centroids = new Set[pointlist.length];
    for (int i = 0; i < pointlist.length; i++)
      centroids[i] = new HashSet();

    for (int i = 0; i < sample_points.size(); i++) {
      double sx = sample_points.get(i).getX();
      double sy = sample_points.get(i).getY();
      // The search is run once per sample with that sample's own radius bandwidth[i]; the returned
      // items are turned into point ids through their string form.
      ArrayList nearestk = STR_nearestNeighbor.findNearestKNeigborByBandwidth(sindex, bandwidth[i], sx, sy, pointlist);
      for (int j = 0; j < nearestk.size(); j++) {
        int pid = Integer.valueOf(nearestk.get(j).toString());
        // The HashSet keeps each sample once per point, even if the search returns the same id
        // twice, so a pair is never counted twice for one flow.
        centroids[pid].add(i);
      }
    }
    for (int i = 0; i < flowlist.length; i++) {
      Point start = flowlist[i].getStartpoint();
      double fsx = start.getX();
      double fsy = start.getY();
      Point end = flowlist[i].getEndpoint();
      double fex = end.getX();
      double fey = end.getY();
      double weight_flow = flowlist[i].getWeight();

      // Endpoint ids index centroids directly, so they must be positions in pointlist; an endpoint
      // that no sample covers has an empty set and its flow adds nothing.
      Set startcent = centroids[start.getId()];
      Set endcent = centroids[end.getId()];
      Iterator<Integer> iterator1 = startcent.iterator();
      Iterator<Integer> iterator2 = endcent.iterator();

      // Only an exact zero weight is skipped here; negative weights still pass through and lower
      // the cells they reach.
      if (weight_flow == 0)
        continue;
      while (iterator1.hasNext()) {
        int ecid = iterator1.next();
        double ox = sample_points.get(ecid).getX();
        double oy = sample_points.get(ecid).getY();
        double r1 = bandwidth[ecid];
        // The destination iterator is recreated for every origin sample; a single shared iterator
        // would be exhausted after the first origin sample, and the remaining origin samples would
        // get no destinations.
        iterator2 = endcent.iterator();
        while (iterator2.hasNext()) {
          int scid = iterator2.next();
          double dx = sample_points.get(scid).getX();
          double dy = sample_points.get(scid).getY();
          double r2 = bandwidth[scid];
          double distance1 = Math.sqrt((ox - fsx) * (ox - fsx) + (oy - fsy) * (oy - fsy));
          double distance2 = Math.sqrt((dx - fex) * (dx - fex) + (dy - fey) * (dy - fey));
          // Worked value: at a distance equal to the bandwidth, 0.399·exp(−0.5) ≈ 0.242, and at
          // distance 0 it is 0.399; a flow of weight 10 with both ends at distance r adds
          // 10·0.242·0.242 ≈ 0.59.
          double weight1 = 0.399 * Math.exp(-0.5 * Math.pow(distance1 / r1, 2.0));
          double weight2 = 0.399 * Math.exp(-0.5 * Math.pow(distance2 / r2, 2.0));
          double weight3 = weight_flow * weight1 * weight2;
          // Contributions add up, so the cell is the sum over all flows and over both ends'
          // covering pairs.
          weight[ecid][scid] += weight3;
        }
      }
    }
    return weight;
  }

  /**
   * Same scaled Gaussian as flowDensity_Gaussian, but flows with weight zero or less are skipped,
   * and each end's kernel is truncated to 0 once the flow point is farther than that sample's
   * bandwidth.
   */
  public static double[][] flowDensity_Gaussian_weightedpop(STRtree sindex, PointFlow[] flowlist, Point[] pointlist, ArrayList<Point> sample_points,
      double[] bandwidth) {
    double[][] weight = new double[sample_points.size()][sample_points.size()];
    for (int i = 0; i < sample_points.size(); i++)
      for (int j = 0; j < sample_points.size(); j++)
        weight[i][j] = 0;

    Set[] centroids = new Set[pointlist.length];
    for (int i = 0; i < pointlist.length; i++)
      centroids[i] = new HashSet();

    for (int i = 0; i < sample_points.size(); i++) {
      double sx = sample_points.get(i).getX();
      double sy = sample_points.get(i).getY();

      ArrayList nearestk = STR_nearestNeighbor.findNearestKNeigborByBandwidth(sindex, bandwidth[i], sx, sy, pointlist);

      for (int j = 0; j < nearestk.size(); j++)
        centroids[(int) nearestk.get(j)].add(i);
    }

    for (int i = 0; i < flowlist.length; i++) {
      Point start = flowlist[i].getStartpoint();
      double fox = start.getX();
      double foy = start.getY();
      Point end = flowlist[i].getEndpoint();
      double fdx = end.getX();
      double fdy = end.getY();
      double weight_flow = flowlist[i].getWeight();
      // This test comes before the covering sets are read, so skipped flows never touch centroids.
      if (weight_flow <= 0)
        continue;
      Set startcent = centroids[start.getId()];
      Set endcent = centroids[end.getId()];
      Iterator<Integer> iteratorOrig = startcent.iterator();
      Iterator<Integer> iteratorDest = endcent.iterator();

      while (iteratorOrig.hasNext()) {
        int ecid = iteratorOrig.next();
        double ox = sample_points.get(ecid).getX();
        double oy = sample_points.get(ecid).getY();
        double r1 = bandwidth[ecid];
        iteratorDest = endcent.iterator();
        while (iteratorDest.hasNext()) {
          int scid = iteratorDest.next();
          double dx = sample_points.get(scid).getX();
          double dy = sample_points.get(scid).getY();
          double r2 = bandwidth[scid];
          double distance1 = Math.sqrt((ox - fox) * (ox - fox) + (oy - foy) * (oy - foy));
          double distance2 = Math.sqrt((dx - fdx) * (dx - fdx) + (dy - fdy) * (dy - fdy));
          // With the cut-off, a pair contributes only if both flow ends lie within their own
          // sample's radius; one end outside makes weight3 zero.
          double weight1 = 0, weight2 = 0;

          // points beyond the bandwidth contribute nothing
          if (distance1 > r1)
            weight1 = 0.0;
          else
            weight1 = 0.399 * Math.exp(-0.5 * Math.pow(distance1 / r1, 2.0));
          if (distance2 > r2)
            weight2 = 0.0;
          else
            weight2 = 0.399 * Math.exp(-0.5 * Math.pow(distance2 / r2, 2.0));

          // Example: weight_flow 4, distance1 = 0.5·r1 (kernel 0.399·e^−0.125 ≈ 0.352) and
          // distance2 = 0 (kernel 0.399) add about 4·0.352·0.399 ≈ 0.56.
          double weight3 = weight_flow * weight1 * weight2;
          weight[ecid][scid] += weight3;
        }
      }
    }

    return weight;
  }

  /**
   * Gaussian flow density without the 0.399 factor, so each end's kernel peaks at 1. Every flow is
   * processed whatever its weight, including zero and negative weights.
   */
  public static double[][] flowDensity(STRtree sindex, PointFlow[] flowlist, Point[] pointlist, ArrayList<Point> sample_points, double[] bandwidth) {
    double[][] weight = new double[sample_points.size()][sample_points.size()];
    for (int i = 0; i < sample_points.size(); i++)
      for (int j = 0; j < sample_points.size(); j++)
        weight[i][j] = 0;

    Set[] centroids = new Set[pointlist.length];
    for (int i = 0; i < pointlist.length; i++)
      centroids[i] = new HashSet();

    for (int i = 0; i < sample_points.size(); i++) {
      double sx = sample_points.get(i).getX();
      double sy = sample_points.get(i).getY();

      ArrayList nearestk = STR_nearestNeighbor.findNearestKNeigborByBandwidth(sindex, bandwidth[i], sx, sy, pointlist);
      for (int j = 0; j < nearestk.size(); j++) {
        int pid = Integer.valueOf(nearestk.get(j).toString());
        centroids[pid].add(i);
      }
    }
    for (int i = 0; i < flowlist.length; i++) {
      Point start = flowlist[i].getStartpoint();
      if (start == null)
        System.out.print("");
      double fsx = start.getX();
      double fsy = start.getY();
      Point end = flowlist[i].getEndpoint();
      if (end == null)
        System.out.print("");
      double fex = end.getX();
      double fey = end.getY();
      double weight_flow = flowlist[i].getWeight();

      Set startcent = centroids[start.getId()];
      Set endcent = centroids[end.getId()];
      Iterator<Integer> iterator1 = startcent.iterator();
      Iterator<Integer> iterator2 = endcent.iterator();

      while (iterator1.hasNext()) {
        int ecid = iterator1.next();
        double ox = sample_points.get(ecid).getX();
        double oy = sample_points.get(ecid).getY();
        double r1 = bandwidth[ecid];
        iterator2 = endcent.iterator();
        while (iterator2.hasNext()) {
          int scid = iterator2.next();
          double dx = sample_points.get(scid).getX();
          double dy = sample_points.get(scid).getY();
          double r2 = bandwidth[scid];
          double distance1 = Math.sqrt((ox - fsx) * (ox - fsx) + (oy - fsy) * (oy - fsy));
          double distance2 = Math.sqrt((dx - fex) * (dx - fex) + (dy - fey) * (dy - fey));
          // Example: both ends at exactly their bandwidth give e^−0.5·e^−0.5 = e^−1 ≈ 0.368 of the
          // flow weight; both at distance 0 give the full weight.
          double weight1 = Math.exp(-0.5 * Math.pow(distance1 / r1, 2.0));
          double weight2 = Math.exp(-0.5 * Math.pow(distance2 / r2, 2.0));
          weight[ecid][scid] += weight_flow * (weight1 * weight2);
        }
      }
    }
    return weight;
  }

  /**
   * Same unscaled Gaussian as flowDensity, restricted to flows whose date falls in the open
   * interval between date and date2.
   */
  public static double[][] flowDensity_duration(STRtree sindex, PointFlow[] flowlist, Point[] pointlist, ArrayList<Point> sample_points,
      double[] bandwidth, Date date, Date date2) {
    double[][] weight = new double[sample_points.size()][sample_points.size()];
    for (int i = 0; i < sample_points.size(); i++)
      for (int j = 0; j < sample_points.size(); j++)
        weight[i][j] = 0;

    Set[] centroids = new Set[pointlist.length];
    for (int i = 0; i < pointlist.length; i++)
      centroids[i] = new HashSet();

    for (int i = 0; i < sample_points.size(); i++) {
      double sx = sample_points.get(i).getX();
      double sy = sample_points.get(i).getY();

      ArrayList nearestk = STR_nearestNeighbor.findNearestKNeigborByBandwidth(sindex, bandwidth[i], sx, sy, pointlist);
      for (int j = 0; j < nearestk.size(); j++) {
        int pid = Integer.valueOf(nearestk.get(j).toString());
        centroids[pid].add(i);
      }
    }
    for (int i = 0; i < flowlist.length; i++) {

      // only flows strictly between the two dates are counted
      Date d = flowlist[i].getDate();
      // Date.after and Date.before are both strict, so a flow stamped exactly at either bound is
      // dropped, and if date is not earlier than date2 no flow can pass.
      if (!(d.after(date) && d.before(date2))) {
        continue;
      }

      Point start = flowlist[i].getStartpoint();
      if (start == null)
        System.out.print("");
      double fsx = start.getX();
      double fsy = start.getY();
      Point end = flowlist[i].getEndpoint();
      if (end == null)
        System.out.print("");
      double fex = end.getX();
      double fey = end.getY();
      double weight_flow = flowlist[i].getWeight();

      Set startcent = centroids[start.getId()];
      Set endcent = centroids[end.getId()];
      Iterator<Integer> iterator1 = startcent.iterator();
      Iterator<Integer> iterator2 = endcent.iterator();

      while (iterator1.hasNext()) {
        int ecid = iterator1.next();
        double ox = sample_points.get(ecid).getX();
        double oy = sample_points.get(ecid).getY();
        double r1 = bandwidth[ecid];
        iterator2 = endcent.iterator();
        while (iterator2.hasNext()) {
          int scid = iterator2.next();
          double dx = sample_points.get(scid).getX();
          double dy = sample_points.get(scid).getY();
          double r2 = bandwidth[scid];
          double distance1 = Math.sqrt((ox - fsx) * (ox - fsx) + (oy - fsy) * (oy - fsy));
          double distance2 = Math.sqrt((dx - fex) * (dx - fex) + (dy - fey) * (dy - fey));
          double weight1 = Math.exp(-0.5 * Math.pow(distance1 / r1, 2.0));
          double weight2 = Math.exp(-0.5 * Math.pow(distance2 / r2, 2.0));
          weight[ecid][scid] += weight_flow * (weight1 * weight2);
        }
      }
    }
    return weight;
  }

  /**
   * Triangular (linear) flow density: each end's kernel is 1 − distance/bandwidth of the sample it
   * is paired with, and the flow weight is multiplied by both kernels.
   */
  public static double[][] flowDensity_triangular(STRtree sindex, PointFlow[] flowlist, Point[] pointlist, ArrayList<Point> sample_points,
      double[] bandwidth) {
    double[][] weight = new double[sample_points.size()][sample_points.size()];
    for (int i = 0; i < sample_points.size(); i++)
      for (int j = 0; j < sample_points.size(); j++)
        weight[i][j] = 0;

    Set[] centroids = new Set[pointlist.length];
    for (int i = 0; i < pointlist.length; i++)
      centroids[i] = new HashSet();

    for (int i = 0; i < sample_points.size(); i++) {
      double sx = sample_points.get(i).getX();
      double sy = sample_points.get(i).getY();

      ArrayList nearestk = STR_nearestNeighbor.findNearestKNeigborByBandwidth(sindex, bandwidth[i], sx, sy, pointlist);
      for (int j = 0; j < nearestk.size(); j++) {
        int pid = Integer.valueOf(nearestk.get(j).toString());
        centroids[pid].add(i);
      }
    }
    for (int i = 0; i < flowlist.length; i++) {
      Point start = flowlist[i].getStartpoint();
      double fsx = start.getX();
      double fsy = start.getY();
      Point end = flowlist[i].getEndpoint();
      double fex = end.getX();
      double fey = end.getY();
      double weight_flow = flowlist[i].getWeight();

      Set startcent = centroids[start.getId()];
      Set endcent = centroids[end.getId()];
      Iterator<Integer> iterator1 = startcent.iterator();
      Iterator<Integer> iterator2 = endcent.iterator();

      while (iterator1.hasNext()) {
        int ecid = iterator1.next();
        double ox = sample_points.get(ecid).getX();
        double oy = sample_points.get(ecid).getY();
        iterator2 = endcent.iterator();
        double r1 = bandwidth[ecid];
        while (iterator2.hasNext()) {
          int scid = iterator2.next();
          double dx = sample_points.get(scid).getX();
          double dy = sample_points.get(scid).getY();
          double r2 = bandwidth[scid];
          double distance1 = Math.sqrt((ox - fsx) * (ox - fsx) + (oy - fsy) * (oy - fsy));
          double distance2 = Math.sqrt((dx - fex) * (dx - fex) + (dy - fey) * (dy - fey));
          // Example: an origin at a quarter of r1 gives 0.75 and a destination at half of r2 gives
          // 0.5, so a flow of weight 8 adds 8·0.75·0.5 = 3; an end lying exactly at its radius
          // gives 0.
          double weight1 = 1 - distance1 / r1;
          double weight2 = 1 - distance2 / r2;

          weight[ecid][scid] += weight_flow * weight1 * weight2;
        }
      }

    }
    return weight;
  }

  /**
   * Epanechnikov-shaped flow density: each end's kernel is 0.75·(1 − (d/r)²), and the cell
   * receives the flow weight times both kernels.
   */
  public static double[][] flowDensity_Epanechnikow(STRtree sindex, PointFlow[] flowlist, Point[] pointlist, ArrayList<Point> sample_points,
      double[] bandwidth) {
    double[][] weight = new double[sample_points.size()][sample_points.size()];
    for (int i = 0; i < sample_points.size(); i++)
      for (int j = 0; j < sample_points.size(); j++)
        weight[i][j] = 0;

    Set[] centroids = new Set[pointlist.length];
    for (int i = 0; i < pointlist.length; i++)
      centroids[i] = new HashSet();

    for (int i = 0; i < sample_points.size(); i++) {
      double sx = sample_points.get(i).getX();
      double sy = sample_points.get(i).getY();

      ArrayList nearestk = STR_nearestNeighbor.findNearestKNeigborByBandwidth(sindex, bandwidth[i], sx, sy, pointlist);
      for (int j = 0; j < nearestk.size(); j++) {
        int pid = Integer.valueOf(nearestk.get(j).toString());
        centroids[pid].add(i);
      }
    }
    for (int i = 0; i < flowlist.length; i++) {
      Point start = flowlist[i].getStartpoint();
      double fsx = start.getX();
      double fsy = start.getY();
      Point end = flowlist[i].getEndpoint();
      double fex = end.getX();
      double fey = end.getY();
      double weight_flow = flowlist[i].getWeight();

      Set startcent = centroids[start.getId()];
      Set endcent = centroids[end.getId()];
      Iterator<Integer> iterator1 = startcent.iterator();
      Iterator<Integer> iterator2 = endcent.iterator();

      while (iterator1.hasNext()) {
        int ecid = iterator1.next();
        double ox = sample_points.get(ecid).getX();
        double oy = sample_points.get(ecid).getY();
        double r1 = bandwidth[ecid];
        // This reads the same set as endcent, so the destination side is the set of samples
        // covering the flow's end point, as in the other methods.
        iterator2 = centroids[end.getId()].iterator();
        while (iterator2.hasNext()) {
          int scid = iterator2.next();
          double dx = sample_points.get(scid).getX();
          double dy = sample_points.get(scid).getY();
          double r2 = bandwidth[scid];
          double distance1 = Math.sqrt((ox - fsx) * (ox - fsx) + (oy - fsy) * (oy - fsy));
          double distance2 = Math.sqrt((dx - fex) * (dx - fex) + (dy - fey) * (dy - fey));
          // Example: d/r = 0.5 gives 0.75·0.75 = 0.5625, d = 0 gives 0.75, so the largest
          // contribution per pair is 0.5625 of the flow weight.
          double weight1 = 0.75 * (1.00 - (distance1 / r1) * (distance1 / r1));
          double weight2 = 0.75 * (1.00 - (distance2 / r2) * (distance2 / r2));
          weight[ecid][scid] += weight_flow * weight1 * weight2;
        }
      }
    }
    return weight;
  }

  /**
   * Triangular flow density that keeps flows from being credited to sample pairs whose
   * neighborhoods reach across the flow. When a flow end lies inside the other sample's radius and
   * is nearer to it than to its own sample, that end is reassigned to the other sample, and a flow
   * whose two ends end up on one sample is dropped.
   */
  public static double[][] flowDensity_triangular_NoOverlap(STRtree sindex, PointFlow[] flowlist, Point[] pointlist,
      ArrayList<Point> sample_points, double[] bandwidth) {

    // Prints the input sizes to standard output on every call.
    System.out.println("pointlist.length=" + pointlist.length + ", sample_points.length=" + sample_points.size());

    double[][] smoothedFlows = new double[sample_points.size()][sample_points.size()];
    double[] totalWeights = new double[sample_points.size()];

    for (int i = 0; i < sample_points.size(); i++) {
      totalWeights[i] = 0;
      for (int j = 0; j < sample_points.size(); j++) {
        smoothedFlows[i][j] = 0;
      }
    }

    Set[] centroids = new Set[pointlist.length];
    for (int i = 0; i < pointlist.length; i++)
      centroids[i] = new HashSet();
    for (int i = 0; i < sample_points.size(); i++) {
      double sx = sample_points.get(i).getX();
      double sy = sample_points.get(i).getY();

      ArrayList neighborhood = STR_nearestNeighbor.findNearestKNeigborByBandwidth(sindex, bandwidth[i], sx, sy, pointlist);
      for (int j = 0; j < neighborhood.size(); j++) {
        int pid = Integer.valueOf(neighborhood.get(j).toString());
        centroids[pid].add(i);
        totalWeights[i] += pointlist[pid].getWeight();
      }
    }

    for (int i = 0; i < flowlist.length; i++) {
      Point start = flowlist[i].getStartpoint();
      double ox = start.getX();
      double oy = start.getY();
      Point end = flowlist[i].getEndpoint();
      double dx = end.getX();
      double dy = end.getY();
      double weight_flow = flowlist[i].getWeight();


      Iterator<Integer> iteratorO = centroids[start.getId()].iterator();
      Iterator<Integer> iteratorD = centroids[end.getId()].iterator();

      while (iteratorO.hasNext()) {
        int oid = iteratorO.next();
        double sampleox = sample_points.get(oid).getX();
        double sampleoy = sample_points.get(oid).getY();
        double ro = bandwidth[oid];

        iteratorD = centroids[end.getId()].iterator();
        while (iteratorD.hasNext()) {
          int did = iteratorD.next();
          double sampledx = sample_points.get(did).getX();
          double sampledy = sample_points.get(did).getY();
          double rd = bandwidth[did];

          // The four distances are: origin to the destination sample (ODs), destination to the
          // origin sample (DOs), origin to its own sample (OOs), and destination to its own sample
          // (DDs); ODs and DOs measure the cross overlap.
          double distanceODs = Math.sqrt((ox - sampledx) * (ox - sampledx) + (oy - sampledy) * (oy - sampledy));
          double distanceDOs = Math.sqrt((dx - sampleox) * (dx - sampleox) + (dy - sampleoy) * (dy - sampleoy));
          double distanceOOs = Math.sqrt((ox - sampleox) * (ox - sampleox) + (oy - sampleoy) * (oy - sampleoy));
          double distanceDDs = Math.sqrt((dx - sampledx) * (dx - sampledx) + (dy - sampledy) * (dy - sampledy));

          // The kernels are always taken from the original pair (oid, did) and their radii, even
          // if an end is reassigned below.
          double weight_o = 1 - distanceOOs / ro;
          double weight_d = 1 - distanceDDs / rd;

          // No cross overlap: the origin lies outside the destination sample's radius and the
          // destination lies outside the origin sample's radius, so the pair receives the usual
          // triangular contribution.
          if (distanceODs > rd && distanceDOs > ro) {
            smoothedFlows[oid][did] += weight_flow * weight_o * weight_d;
          } else {
            // reassign an end to the closer overlapping sample point; drop flows that collapse onto one sample
            int newoid = oid;
            int newdid = did;
            // Example: oid 3, did 7, rd 5, the origin 2 from sample 7 and 4 from sample 3 gives
            // newoid = 7; if the destination is also reassigned to 3, the flow is booked to
            // [7][3], the reverse cell.
            if (distanceODs <= rd && (distanceOOs > distanceODs)) {
              newoid = did;
            }
            if (distanceDOs <= ro && (distanceDDs > distanceDOs)) {
              newdid = oid;
            }
            // If only the origin moves to did (or only the destination moves to oid), both ends
            // sit on one sample and the pair adds nothing rather than a self-flow.
            if (newoid == newdid) {
              continue;
            }
            smoothedFlows[newoid][newdid] += weight_flow * weight_o * weight_d;
          }
        }
      }
    }
    return smoothedFlows;
  }

  /**
   * Uniform version of flowDensity_triangular_NoOverlap: each qualifying pair receives the plain
   * flow weight with no distance falloff, and the OO and DD distances are computed only when the
   * cross-overlap test fails.
   */
  public static double[][] flowDensity_uniform_NoOverlap(STRtree sindex, PointFlow[] flowlist, Point[] pointlist, ArrayList<Point> sample_points,
      double[] bandwidth) {
    System.out.println("pointlist.length=" + pointlist.length + ", sample_points.length=" + sample_points.size());

    double[][] smoothedFlows = new double[sample_points.size()][sample_points.size()];
    double[] totalWeights = new double[sample_points.size()];
    for (int i = 0; i < sample_points.size(); i++) {
      totalWeights[i] = 0;
      for (int j = 0; j < sample_points.size(); j++) {
        smoothedFlows[i][j] = 0;
      }
    }
    Set[] centroids = new Set[pointlist.length];
    for (int i = 0; i < pointlist.length; i++)
      centroids[i] = new HashSet();
    for (int i = 0; i < sample_points.size(); i++) {
      double sx = sample_points.get(i).getX();
      double sy = sample_points.get(i).getY();
      ArrayList neighborhood = STR_nearestNeighbor.findNearestKNeigborByBandwidth(sindex, bandwidth[i], sx, sy, pointlist);
      for (int j = 0; j < neighborhood.size(); j++) {
        int pid = Integer.valueOf(neighborhood.get(j).toString());
        centroids[pid].add(i);
        totalWeights[i] += pointlist[pid].getWeight();
      }
    }

    for (int i = 0; i < flowlist.length; i++) {
      Point start = flowlist[i].getStartpoint();
      double ox = start.getX();
      double oy = start.getY();
      Point end = flowlist[i].getEndpoint();
      double dx = end.getX();
      double dy = end.getY();
      double weight_flow = flowlist[i].getWeight();

      Iterator<Integer> iteratorO = centroids[start.getId()].iterator();
      Iterator<Integer> iteratorD = centroids[end.getId()].iterator();

      while (iteratorO.hasNext()) {
        int oid = iteratorO.next();
        double sampleox = sample_points.get(oid).getX();
        double sampleoy = sample_points.get(oid).getY();
        double ro = bandwidth[oid];

        iteratorD = centroids[end.getId()].iterator();
        while (iteratorD.hasNext()) {
          int did = iteratorD.next();
          double sampledx = sample_points.get(did).getX();
          double sampledy = sample_points.get(did).getY();
          double rd = bandwidth[did];

          double distanceODs = Math.sqrt((ox - sampledx) * (ox - sampledx) + (oy - sampledy) * (oy - sampledy));
          double distanceDOs = Math.sqrt((dx - sampleox) * (dx - sampleox) + (dy - sampleoy) * (dy - sampleoy));

          // Outside any cross overlap, the flow weight is added once per covering pair.
          if (distanceODs > rd && distanceDOs > ro) {
            smoothedFlows[oid][did] = smoothedFlows[oid][did] + weight_flow;
          } else {
            double distanceOOs = Math.sqrt((ox - sampleox) * (ox - sampleox) + (oy - sampleoy) * (oy - sampleoy));
            double distanceDDs = Math.sqrt((dx - sampledx) * (dx - sampledx) + (dy - sampledy) * (dy - sampledy));
            int newoid = oid;
            int newdid = did;
            if (distanceODs <= rd && (distanceOOs > distanceODs)) {
              newoid = did;
            }
            if (distanceDOs <= ro && (distanceDDs > distanceDOs)) {
              newdid = oid;
            }
            if (newoid == newdid) {
              continue;
            }
            // Traced case by case: a moved origin makes newoid differ from oid, and a moved
            // destination alone makes newdid equal newoid, which was skipped above. So in the
            // overlap branch a pair counts only when neither end was reassigned, and then it adds
            // to [oid][did].
            if (newoid == oid) {
              smoothedFlows[newoid][newdid] = smoothedFlows[newoid][newdid] + weight_flow;
            }
          }
        }
      }
    }
    return smoothedFlows;
  }

  /**
   * Uniform flow density: every pair of samples covering a flow's two ends gets the full flow
   * weight. A cell therefore sums the weights of all flows whose origin point lies in the row
   * sample's neighborhood and whose destination point lies in the column sample's neighborhood.
   */
  public static double[][] flowDensity_uniform(STRtree sindex, PointFlow[] flowlist, Point[] pointlist, ArrayList<Point> sample_points,
      double[] bandwidth) {
    double[][] weight = new double[sample_points.size()][sample_points.size()];
    for (int i = 0; i < sample_points.size(); i++)
      for (int j = 0; j < sample_points.size(); j++)
        weight[i][j] = 0;

    Set[] centroids = new Set[pointlist.length];
    for (int i = 0; i < pointlist.length; i++)
      centroids[i] = new HashSet();

    for (int i = 0; i < sample_points.size(); i++) {
      double sx = sample_points.get(i).getX();
      double sy = sample_points.get(i).getY();

      ArrayList nearestk = STR_nearestNeighbor.findNearestKNeigborByBandwidth(sindex, bandwidth[i], sx, sy, pointlist);
      for (int j = 0; j < nearestk.size(); j++) {
        int pid = Integer.valueOf(nearestk.get(j).toString());
        centroids[pid].add(i);
      }
    }
    for (int i = 0; i < flowlist.length; i++) {
      Point start = flowlist[i].getStartpoint();
      double fsx = start.getX();
      double fsy = start.getY();
      Point end = flowlist[i].getEndpoint();
      double fex = end.getX();
      double fey = end.getY();
      double weight_flow = flowlist[i].getWeight();

      Set startcent = centroids[start.getId()];
      Set endcent = centroids[end.getId()];
      Iterator<Integer> iterator1 = startcent.iterator();
      Iterator<Integer> iterator2 = endcent.iterator();

      if (weight_flow == 0)
        continue;
      while (iterator1.hasNext()) {
        int ecid = iterator1.next();
        iterator2 = endcent.iterator();
        while (iterator2.hasNext()) {
          int scid = iterator2.next();
          double weight3 = weight_flow;
          // Example: a flow of weight 5 whose origin is covered by samples {1, 2} and whose
          // destination by {4} adds 5 to both [1][4] and [2][4].
          weight[ecid][scid] += weight3;
        }
      }
    }
    return weight;
  }

  /**
   * Expected flow matrix from a gravity-style formula instead of observed flows: each sample's
   * population is the summed weight of the points within its bandwidth, and each cell is
   * e^c·(pop_i·pop_j)^a·distance^b, with one set of constants below a distance threshold and
   * another at or above it.
   */
  public static double[][] flowDensity_expected(STRtree sindex, Point[] pointlist, ArrayList<Point> sample_points, double[] bandwidth) {
    double[][] weight = new double[sample_points.size()][sample_points.size()];
    for (int i = 0; i < sample_points.size(); i++)
      for (int j = 0; j < sample_points.size(); j++)
        weight[i][j] = 0;

    // These sets are created but never filled here; only the population sums below feed the
    // formula.
    Set[] centroids = new Set[pointlist.length];
    for (int i = 0; i < pointlist.length; i++)
      centroids[i] = new HashSet();

    // population[i] is the unweighted total of point weights found within bandwidth[i] of sample
    // i.
    double[] population = new double[sample_points.size()];
    System.out.println("population:");
    for (int i = 0; i < sample_points.size(); i++) {
      double sx = sample_points.get(i).getX();
      double sy = sample_points.get(i).getY();

      ArrayList nearestk = STR_nearestNeighbor.findNearestKNeigborByBandwidth(sindex, bandwidth[i], sx, sy, pointlist);
      population[i] = 0;
      for (int j = 0; j < nearestk.size(); j++) {
        int pid = Integer.valueOf(nearestk.get(j).toString());
        double pop = pointlist[pid].getWeight();
        population[i] += pop;
      }

      // One line per sample, showing population, neighbor count and bandwidth, is printed to
      // standard output.
      System.out.println(population[i] + " " + nearestk.size() + " " + bandwidth[i]);
    }

    // gravity model with separate coefficients for short and long distances
    for (int i = 0; i < sample_points.size(); i++) {
      double sx1 = sample_points.get(i).getX();
      double sy1 = sample_points.get(i).getY();
      for (int j = 0; j < sample_points.size(); j++) {
        double sx2 = sample_points.get(j).getX();
        double sy2 = sample_points.get(j).getY();
        double distance = Math.sqrt((sx1 - sx2) * (sx1 - sx2) + (sy1 - sy2) * (sy1 - sy2));
        double pop1 = population[i];
        double pop2 = population[j];
        // The threshold is compared with the straight-line distance between sample coordinates, so
        // it is in coordinate units; samples exactly at 880000 take the second formula.
        if (distance < 880000) {
          weight[i][j] = Math.pow(Math.E, 10.390818889) * Math.pow(pop1 * pop2, 0.607322779501)
              * Math.pow(distance, -1.5487356239);
        } else {
          weight[i][j] = Math.pow(Math.E, -17.8808562833) * Math.pow(pop1 * pop2, 1.03649841702)
              * Math.pow(distance, -0.404313656533);
        }
      }
    }
    return weight;
  }

  /**
   * Triangular flow density with a direction filter: when both samples of a pair also cover both
   * flow ends, the pair counts only if it points the same general way as the flow.
   */
  public static double[][] flowDensity_triangular_no(STRtree sindex, PointFlow[] flowlist, Point[] pointlist, ArrayList<Point> sample_points,
      double[] bandwidth) {
    double[][] weight = new double[sample_points.size()][sample_points.size()];
    for (int i = 0; i < sample_points.size(); i++)
      for (int j = 0; j < sample_points.size(); j++)
        weight[i][j] = 0;

    Set[] centroids = new Set[pointlist.length];
    for (int i = 0; i < pointlist.length; i++)
      centroids[i] = new HashSet();

    for (int i = 0; i < sample_points.size(); i++) {
      double sx = sample_points.get(i).getX();
      double sy = sample_points.get(i).getY();

      ArrayList nearestk = STR_nearestNeighbor.findNearestKNeigborByBandwidth(sindex, bandwidth[i], sx, sy, pointlist);
      for (int j = 0; j < nearestk.size(); j++) {
        int pid = Integer.valueOf(nearestk.get(j).toString());
        centroids[pid].add(i);
      }
    }
    for (int i = 0; i < flowlist.length; i++) {
      Point start = flowlist[i].getStartpoint();
      double fsx = start.getX();
      double fsy = start.getY();
      Point end = flowlist[i].getEndpoint();
      double fex = end.getX();
      double fey = end.getY();
      double weight_flow = flowlist[i].getWeight();

      Set startcent = centroids[start.getId()];
      Set endcent = centroids[end.getId()];
      Iterator<Integer> iterator1 = startcent.iterator();
      Iterator<Integer> iterator2 = endcent.iterator();

      // overlap holds the samples that cover both the flow's start point and its end point; it is
      // computed once per flow.
      Set overlap = new HashSet(startcent);
      overlap.retainAll(endcent);

      while (iterator1.hasNext()) {
        int ecid = iterator1.next();
        double ox = sample_points.get(ecid).getX();
        double oy = sample_points.get(ecid).getY();
        double r1 = bandwidth[ecid];
        iterator2 = endcent.iterator();
        while (iterator2.hasNext()) {
          int scid = iterator2.next();
          double dx = sample_points.get(scid).getX();
          double dy = sample_points.get(scid).getY();
          double r2 = bandwidth[scid];

          double distance1 = Math.sqrt((ox - fsx) * (ox - fsx) + (oy - fsy) * (oy - fsy));
          double distance2 = Math.sqrt((dx - fex) * (dx - fex) + (dy - fey) * (dy - fey));
          double weight1 = 1 - distance1 / r1;
          double weight2 = 1 - distance2 / r2;
          // in the overlap, keep only sample pairs pointing the same way as the flow
          if (overlap.contains(ecid) && overlap.contains(scid)) {
            double vx1 = fex - fsx;
            double vy1 = fey - fsy;
            double vx2 = dx - ox;
            double vy2 = dy - oy;
            // Cosine of the angle between the flow vector (start to end) and the sample vector
            // (origin sample to destination sample). When ecid equals scid, or the flow starts and
            // ends at the same spot, a vector is zero, the quotient is 0/0 = NaN, and the test
            // below fails.
            double angle_cos = (vx1 * vx2 + vy1 * vy2)
                / (Math.sqrt(vx1 * vx1 + vy1 * vy1) * Math.sqrt(vx2 * vx2 + vy2 * vy2));
            // Example: flow vector (1, 0) and sample vector (−2, 1) give cos = −2/√5 ≈ −0.89 < 0,
            // so that pair is left out; a perpendicular pair (cos 0) is kept.
            if (angle_cos >= 0) {
              weight[ecid][scid] += weight_flow * weight1 * weight2;
            }
          } else {
            weight[ecid][scid] += weight_flow * weight1 * weight2;
          }

        }
      }
    }
    return weight;
  }

  /**
   * Same overlap and direction filter as flowDensity_triangular_no, with the unscaled Gaussian
   * kernel on each end instead of the triangular one.
   */
  public static double[][] flowDensity_gaussian_no(STRtree sindex, PointFlow[] flowlist, Point[] pointlist, ArrayList<Point> sample_points,
      double[] bandwidth) {
    double[][] weight = new double[sample_points.size()][sample_points.size()];
    for (int i = 0; i < sample_points.size(); i++)
      for (int j = 0; j < sample_points.size(); j++)
        weight[i][j] = 0;

    Set[] centroids = new Set[pointlist.length];
    for (int i = 0; i < pointlist.length; i++)
      centroids[i] = new HashSet();

    for (int i = 0; i < sample_points.size(); i++) {
      double sx = sample_points.get(i).getX();
      double sy = sample_points.get(i).getY();

      ArrayList nearestk = STR_nearestNeighbor.findNearestKNeigborByBandwidth(sindex, bandwidth[i], sx, sy, pointlist);
      for (int j = 0; j < nearestk.size(); j++) {
        int pid = Integer.valueOf(nearestk.get(j).toString());
        centroids[pid].add(i);
      }
    }
    for (int i = 0; i < flowlist.length; i++) {
      Point start = flowlist[i].getStartpoint();
      double fsx = start.getX();
      double fsy = start.getY();
      Point end = flowlist[i].getEndpoint();
      double fex = end.getX();
      double fey = end.getY();
      double weight_flow = flowlist[i].getWeight();

      Set startcent = centroids[start.getId()];
      Set endcent = centroids[end.getId()];
      Iterator<Integer> iterator1 = startcent.iterator();
      Iterator<Integer> iterator2 = endcent.iterator();

      // Samples covering both ends are the only pairs whose direction is checked; all other pairs
      // add unconditionally.
      Set overlap = new HashSet(startcent);
      overlap.retainAll(endcent);

      while (iterator1.hasNext()) {
        int ecid = iterator1.next();
        double ox = sample_points.get(ecid).getX();
        double oy = sample_points.get(ecid).getY();
        double r1 = bandwidth[ecid];
        iterator2 = endcent.iterator();
        while (iterator2.hasNext()) {
          int scid = iterator2.next();
          double dx = sample_points.get(scid).getX();
          double dy = sample_points.get(scid).getY();
          double r2 = bandwidth[scid];

          double distance1 = Math.sqrt((ox - fsx) * (ox - fsx) + (oy - fsy) * (oy - fsy));
          double distance2 = Math.sqrt((dx - fex) * (dx - fex) + (dy - fey) * (dy - fey));
          double weight1 = Math.exp(-0.5 * Math.pow(distance1 / r1, 2.0));
          double weight2 = Math.exp(-0.5 * Math.pow(distance2 / r2, 2.0));

          // in the overlap, keep only sample pairs pointing the same way as the flow
          if (overlap.contains(ecid) && overlap.contains(scid)) {
            double vx1 = fex - fsx;
            double vy1 = fey - fsy;
            double vx2 = dx - ox;
            double vy2 = dy - oy;
            // A zero-length sample or flow vector makes angle_cos NaN, which fails >= 0, so such
            // pairs add nothing.
            double angle_cos = (vx1 * vx2 + vy1 * vy2)
                / (Math.sqrt(vx1 * vx1 + vy1 * vy1) * Math.sqrt(vx2 * vx2 + vy2 * vy2));
            if (angle_cos >= 0) {
              weight[ecid][scid] += weight_flow * weight1 * weight2;
            }
          } else {
            weight[ecid][scid] += weight_flow * weight1 * weight2;
          }

        }
      }
    }
    return weight;
  }

  /**
   * Epanechnikov kernel over the joint origin–destination space: the two normalized end distances
   * are combined into one radius, so a pair contributes only when the flow's ends lie together
   * inside a unit disk in (d1/r1, d2/r2) space.
   */
  public static double[][] flowDensity_multivariate_Epanechikow(STRtree sindex, PointFlow[] flowlist, Point[] pointlist,
      ArrayList<Point> sample_points, double[] bandwidth) {
    double[][] weight = new double[sample_points.size()][sample_points.size()];
    for (int i = 0; i < sample_points.size(); i++)
      for (int j = 0; j < sample_points.size(); j++)
        weight[i][j] = 0;

    Set[] centroids = new Set[pointlist.length];
    for (int i = 0; i < pointlist.length; i++)
      centroids[i] = new HashSet();

    for (int i = 0; i < sample_points.size(); i++) {
      double sx = sample_points.get(i).getX();
      double sy = sample_points.get(i).getY();

      ArrayList nearestk = STR_nearestNeighbor.findNearestKNeigborByBandwidth(sindex, bandwidth[i], sx, sy, pointlist);
      for (int j = 0; j < nearestk.size(); j++) {
        int pid = Integer.valueOf(nearestk.get(j).toString());
        centroids[pid].add(i);
      }
    }
    for (int i = 0; i < flowlist.length; i++) {
      Point start = flowlist[i].getStartpoint();
      double fsx = start.getX();
      double fsy = start.getY();
      Point end = flowlist[i].getEndpoint();
      double fex = end.getX();
      double fey = end.getY();
      double weight_flow = flowlist[i].getWeight();

      Set startcent = centroids[start.getId()];
      Set endcent = centroids[end.getId()];
      Iterator<Integer> iterator1 = startcent.iterator();
      Iterator<Integer> iterator2 = endcent.iterator();

      Set overlap = new HashSet(startcent);
      overlap.retainAll(endcent);

      while (iterator1.hasNext()) {
        int ecid = iterator1.next();
        double ox = sample_points.get(ecid).getX();
        double oy = sample_points.get(ecid).getY();
        double r1 = bandwidth[ecid];

        iterator2 = endcent.iterator();
        while (iterator2.hasNext()) {
          int scid = iterator2.next();
          double dx = sample_points.get(scid).getX();
          double dy = sample_points.get(scid).getY();
          double r2 = bandwidth[scid];

          double distance1 = Math.sqrt((ox - fsx) * (ox - fsx) + (oy - fsy) * (oy - fsy));
          double distance2 = Math.sqrt((dx - fex) * (dx - fex) + (dy - fey) * (dy - fey));

          // combined normalized distance in origin-destination space
          double distance = Math.sqrt(distance1 / r1 * (distance1 / r1) + (distance2 / r2) * (distance2 / r2));

          // Example: d1/r1 = 0.6 and d2/r2 = 0.6 give D² = 0.72 and a weight of 0.75·0.28 = 0.21;
          // d1/r1 = 0.9 and d2/r2 = 0.6 give D² = 1.17 > 1 and a weight of 0.
          double weight1 = distance > 1 ? 0 : 0.75 * (1 - distance * distance);
          weight[ecid][scid] += weight_flow * weight1;
        }
      }
    }
    return weight;
  }

  /**
   * Cone flow density: each end's kernel comes from weightCaculator_Cone, which ranks a flow point
   * by how much population lies closer to the sample than it does, capped by population_threshold.
   * The kernel depends only on a (point, sample) pair, so results are cached across flows, and the
   * elapsed time in milliseconds is printed at the end.
   */
  public static double[][] flowDensity_Cone(STRtree sindex, PointFlow[] flowlist, Point[] pointlist, ArrayList<Point> sample_points,
      double[] bandwidth, double population_threshold) {
    long t1 = System.currentTimeMillis();
    double[][] weight = new double[sample_points.size()][sample_points.size()];
    for (int i = 0; i < sample_points.size(); i++)
      for (int j = 0; j < sample_points.size(); j++)
        weight[i][j] = 0;

    Set[] centroids = new Set[pointlist.length];
    for (int i = 0; i < pointlist.length; i++)
      centroids[i] = new HashSet();

    for (int i = 0; i < sample_points.size(); i++) {
      double sx = sample_points.get(i).getX();
      double sy = sample_points.get(i).getY();

      ArrayList nearestk = STR_nearestNeighbor.findNearestKNeigborByBandwidth(sindex, bandwidth[i], sx, sy, pointlist);
      for (int j = 0; j < nearestk.size(); j++) {
        int pid = Integer.valueOf(nearestk.get(j).toString());
        centroids[pid].add(i);
      }
    }

    ArrayList<Point> points = new ArrayList<Point>();
    for (int i = 0; i < pointlist.length; i++) {
      if (pointlist[i] != null)
        points.add(pointlist[i]);
    }

    // cache of kernel weights keyed by (point id, sample id)
    HashMap<String, Double> hm = new HashMap<String, Double>(flowlist.length);

    for (int i = 0; i < flowlist.length; i++) {
      double weight_flow = flowlist[i].getWeight();
      // Flows with weight zero or less are skipped before any kernel is computed or cached.
      if (weight_flow <= 0)
        continue;
      Point start = flowlist[i].getStartpoint();
      double fsx = start.getX();
      double fsy = start.getY();
      Point end = flowlist[i].getEndpoint();
      double fex = end.getX();
      double fey = end.getY();

      Set startcent = centroids[start.getId()];
      Set endcent = centroids[end.getId()];
      Iterator<Integer> iterator1 = startcent.iterator();
      Iterator<Integer> iterator2 = endcent.iterator();

      while (iterator1.hasNext()) {
        int ecid = iterator1.next();
        double ox = sample_points.get(ecid).getX();
        double oy = sample_points.get(ecid).getY();

        // Cache key: point id·pointlist.length + sample index, as a string; for example, with 100
        // points, point 4 and sample 7 give "407".
        String key = String.valueOf(start.getId() * centroids.length + ecid);
        double weight1 = 0;
        // A miss computes the weight, which costs a point query plus a bandwidth search, and
        // stores it, so each (point, sample) pair is computed once per call.
        if (hm.get(key) == null) {
          weight1 = weightCaculator_Cone(sindex, pointlist, ox, oy, fsx, fsy, population_threshold);
          hm.put(key, weight1);
        } else {
          weight1 = hm.get(key);
        }

        iterator2 = endcent.iterator();
        while (iterator2.hasNext()) {
          int scid = iterator2.next();
          double dx = sample_points.get(scid).getX();
          double dy = sample_points.get(scid).getY();
          // Origin and destination lookups share one map because the cone weight depends only on
          // the sample's coordinates and the flow point's coordinates, not on which end of the
          // flow the point is.
          String key2 = String.valueOf(end.getId() * centroids.length + scid);
          double weight2 = 0;
          if (hm.get(key2) == null) {
            weight2 = weightCaculator_Cone(sindex, pointlist, dx, dy, fex, fey, population_threshold);
            hm.put(key2, weight2);
          } else {
            weight2 = hm.get(key2);
          }

          weight[ecid][scid] += weight_flow * weight1 * weight2;
        }
      }
    }
    // The printed value is the wall-clock time of the whole method in milliseconds.
    long t2 = System.currentTimeMillis();
    System.out.println(t2 - t1);
    return weight;
  }

  /**
   * Approximate cone density: instead of one population query per (point, sample) pair, each
   * sample's radius is split into n equal rings, a cone weight is precomputed per ring from point
   * counts, and a flow end takes the value of the ring its distance falls into. Here k acts as the
   * threshold in the cone formula.
   */
  public static double[][] flowDensity_Cone_approximate(STRtree sindex, PointFlow[] flowlist, Point[] pointlist,
      ArrayList<Point> sample_points, double[] bandwidth, double k) {
    long t1 = System.currentTimeMillis();
    double[][] weight = new double[sample_points.size()][sample_points.size()];
    for (int i = 0; i < sample_points.size(); i++)
      for (int j = 0; j < sample_points.size(); j++)
        weight[i][j] = 0;

    Set[] centroids = new Set[pointlist.length];
    for (int i = 0; i < pointlist.length; i++)
      centroids[i] = new HashSet();

    for (int i = 0; i < sample_points.size(); i++) {
      double sx = sample_points.get(i).getX();
      double sy = sample_points.get(i).getY();
      ArrayList nearestk = STR_nearestNeighbor.findNearestKNeigborByBandwidth(sindex, bandwidth[i], sx, sy, pointlist);
      for (int j = 0; j < nearestk.size(); j++) {
        int pid = Integer.valueOf(nearestk.get(j).toString());
        centroids[pid].add(i);
      }
    }

    ArrayList<Point> points = new ArrayList<Point>();
    for (int i = 0; i < pointlist.length; i++) {
      if (pointlist[i] != null)
        points.add(pointlist[i]);
    }

    // precomputed cone weights for n rings around each sample point
    int n = 5;
    // weight_dictionary[i][j] holds the cone value for ring j of sample i, covering distances from
    // j/n to (j+1)/n of bandwidth[i].
    double[][] weight_dictionary = new double[sample_points.size()][n];
    for (int i = 0; i < sample_points.size(); i++) {
      double ox = sample_points.get(i).getX();
      double oy = sample_points.get(i).getY();
      double bandwid = bandwidth[i];

      for (int j = 0; j < n; j++) {
        double bandwid_in = bandwid * ((double) j / n);
        double bandwid_out = bandwid * ((double) (j + 1) / n);

        // x counts the points inside the ring's inner radius and y the points inside the ring
        // itself; these are counts of points, not sums of their weights.
        int x = STR_nearestNeighbor.findNearestKNeigborByBandwidth(sindex, bandwid_in, ox, oy, pointlist).size();
        int y = STR_nearestNeighbor.findNearestKNeigborByBandwidth(sindex, bandwid_out, ox, oy, pointlist).size() - x;
        // Same expression as weightCaculator_Cone with x points already closer and y points in the
        // ring. Example: k = 100, x = 36, y = 28 gives 3 − 0.2·(512 − 216)/28 ≈ 0.886. An empty
        // ring is stored as NaN, and any flow mapped to it makes its cells NaN.
        if (y != 0)
          weight_dictionary[i][j] = 3 - 2 / Math.sqrt(k) * ((Math.pow(x + y, 1.5) - Math.pow(x, 1.5)) / y);
        else {
          weight_dictionary[i][j] = Double.NaN;
        }
      }
    }

    for (int i = 0; i < flowlist.length; i++) {
      Point start = flowlist[i].getStartpoint();
      double fsx = start.getX();
      double fsy = start.getY();
      Point end = flowlist[i].getEndpoint();
      double fex = end.getX();
      double fey = end.getY();
      double weight_flow = flowlist[i].getWeight();

      Set startcent = centroids[start.getId()];
      Set endcent = centroids[end.getId()];
      Iterator<Integer> iterator1 = startcent.iterator();
      Iterator<Integer> iterator2 = endcent.iterator();

      if (weight_flow == 0)
        continue;
      while (iterator1.hasNext()) {
        int ecid = iterator1.next();
        double ox = sample_points.get(ecid).getX();
        double oy = sample_points.get(ecid).getY();
        double distance = Math.sqrt((ox - fsx) * (ox - fsx) + (oy - fsy) * (oy - fsy));
        // Ring index from the normalized distance: for example, a distance of 0.45·bandwidth gives
        // (int)(2.25) = ring 2.
        int index = (int) (distance * n / bandwidth[ecid]);
        for (int m = 0; m < n; m++) {
          if (distance > m * distance / bandwidth[ecid] && distance <= (m + 1) * distance / bandwidth[ecid]) {
            index = m;
          }
        }
        System.out.print(index);
        double weight1 = weight_dictionary[ecid][index];
        iterator2 = endcent.iterator();
        while (iterator2.hasNext()) {
          int scid = iterator2.next();
          double dx = sample_points.get(scid).getX();
          double dy = sample_points.get(scid).getY();
          distance = Math.sqrt((dx - fex) * (dx - fex) + (dy - fey) * (dy - fey));
          index = (int) (distance * n / bandwidth[scid]);
          for (int m = 0; m < n; m++) {
            if (distance > m * distance / bandwidth[scid] && distance <= (m + 1) * distance / bandwidth[scid]) {
              index = m;
            }
          }
          double weight2 = weight_dictionary[scid][index];

          weight[ecid][scid] += weight_flow * weight1 * weight2;
        }
      }
    }
    long t2 = System.currentTimeMillis();
    System.out.println(t2 - t1);
    return weight;
  }

  /**
   * Per-sample population: sums the weights of the points within each sample's bandwidth, weighted
   * by the chosen kernel. Uniform uses the raw weight, Triangular scales by 1 − d/r, and Gaussian
   * scales by 0.399·exp(−0.5(d/r)²).
   */
  public static double[] populationCalculate(STRtree sindex, Point[] pointlist, ArrayList<Point> sample_points, double[] bandwidth,
      KernelType type) {
    double[] population = new double[sample_points.size()];
    for (int i = 0; i < sample_points.size(); i++)
      population[i] = 0;

    for (int i = 0; i < sample_points.size(); i++) {
      double sx = sample_points.get(i).getX();
      double sy = sample_points.get(i).getY();

      ArrayList nearestk = STR_nearestNeighbor.findNearestKNeigborByBandwidth(sindex, bandwidth[i], sx, sy, pointlist);
      for (int j = 0; j < nearestk.size(); j++) {
        int pid = Integer.valueOf(nearestk.get(j).toString());

        Point p = pointlist[pid];
        double px = p.getX();
        double py = p.getY();
        // getWeight is stored in an int here, so point weights are whole numbers before any kernel
        // scaling.
        int pop = p.getWeight();

        double pop_weighted = 0.0;
        // A kernel type without a case here leaves pop_weighted at 0, so points contribute nothing
        // under it.
        switch (type) {
        case Uniform:
          pop_weighted = pop;
          break;
        case Triangular:
          double distance = Math.sqrt((sx - px) * (sx - px) + (sy - py) * (sy - py));
          // Example: a point of weight 200 at a quarter of the bandwidth adds 0.75·200 = 150.
          pop_weighted = (1 - distance / bandwidth[i]) * pop;
          break;
        case Gaussian:
          distance = Math.sqrt((sx - px) * (sx - px) + (sy - py) * (sy - py));
          pop_weighted = 0.399 * Math.exp(-0.5 * Math.pow(distance / bandwidth[i], 2.0)) * pop;
          break;
        }
        population[i] += pop_weighted;
      }
    }
    return population;
  }

  /**
   * Net flow: each cell keeps only the surplus of i→j over j→i, clamped at zero, so at most one of
   * net[i][j] and net[j][i] is positive and the diagonal is always 0. The input must be square and
   * have at least one row, since weight[0] and weight[j][i] are read.
   */
  public static double[][] netFlowDenstiy(double[][] weight) {
    double[][] net = new double[weight.length][weight[0].length];
    double value = 0;
    for (int i = 0; i < net.length; i++) {
      for (int j = 0; j < net[0].length; j++) {
        // Example: weight[1][2] = 5 and weight[2][1] = 3 give net[1][2] = 2 and net[2][1] = 0.
        value = weight[i][j] - weight[j][i];
        if (value >= 0)
          net[i][j] = value;
        else
          net[i][j] = 0;

      }
    }
    return net;
  }

  // cone kernel weight from the population within the distance between sample point and flow point
  private static double weightCaculator_Cone(STRtree sindex, Point[] pointlist, double sx, double sy, double fx, double fy,
      double population_threshold) {
    // Cone kernel for one sample and one flow point. y is the population at the flow point's exact
    // location, and x is the population strictly inside the circle from the sample to that point
    // (the circle's total minus y). The weight falls from 3 toward lower values as x + y
    // approaches the threshold k, and is 0 once x reaches k.
    double weight = 0;
    // This distance becomes the search radius, so the neighborhood is everything no farther from
    // the sample than the flow point.
    double distance = Math.sqrt((sx - fx) * (sx - fx) + (sy - fy) * (sy - fy));
    double population_x = 0;
    double population_y = 0;
    int flowPid = -1;

    // A degenerate envelope at the flow point's coordinates hits every indexed point there; their
    // populations are combined. If none is hit, flowPid stays -1 and population_y stays 0.
    List pointids = sindex.query(new Envelope(fx, fx, fy, fy));
    // The spatial index's items are treated as point ids; all ids found at the flow point's exact
    // coordinates add to population_y, and the first one is remembered for the inclusion check
    // below.
    if (pointids.size() >= 1) {
      flowPid = Integer.valueOf(pointids.get(0).toString());
      for (int j = 0; j < pointids.size(); j++)
        population_y += pointlist[Integer.valueOf(pointids.get(j).toString())].getWeight();
    } else
      System.out.println("duplicate error!");

    boolean flowPointIncluded = false;
    // population_x includes the flow point's own population when the search returns it, which is
    // why population_y is subtracted afterwards.
    ArrayList nearestk = STR_nearestNeighbor.findNearestKNeigborByBandwidth(sindex, distance, sx, sy, pointlist);
    for (int j = 0; j < nearestk.size(); j++) {
      int pid = Integer.valueOf(nearestk.get(j).toString());
      Point p = pointlist[pid];
      if (pid == flowPid)
        flowPointIncluded = true;
      double pop = p.getWeight();
      population_x = population_x + pop;
    }

    if (!flowPointIncluded)
      System.err.println("Flow point not included in neighborhood. ");
    // If population_y is 0, y is 0 and the quotient below is 0/0, so the weight is NaN unless x
    // already reached k.
    double x = population_x - population_y;
    double y = population_y;
    double k = population_threshold;
    // Example: k = 100 and x = 120 return 0, because the flow point lies beyond the population
    // threshold.
    if (x >= k)
      return 0;
    // Only the part of the flow point's population that still fits under k is used: with k = 100,
    // x = 64 and y = 50, y becomes 36.
    if (x + y > k)
      y = k - x;
    // Unclipped example: k = 100, x = 36, y = 28 give 3 − 0.2·(512 − 216)/28 ≈ 3 − 2.114 = 0.886.
    weight = 3 - 2 / Math.sqrt(k) * ((Math.pow(x + y, 1.5) - Math.pow(x, 1.5)) / y);

    // Clipped example continued: x = 64 and y = 36 give 3 − 0.2·(1000 − 512)/36 ≈ 0.289, scaled by
    // 36/50 to about 0.208, the share of the flow point's population inside the threshold.
    if (y < population_y)
      weight = weight * y / population_y;
    return weight;
  }

  /**
   * Standalone check of the cone formula divided by k. Here x + y ≥ k, so the clipped branch runs
   * with y replaced by k − x and scaled by (k − x)/y. Multiplying back by k prints about 0.00763,
   * the same value weightCaculator_Cone gives for these inputs (0.0763·0.1).
   */
  public static void main(String[] args) {
    double x = 900000;
    double y = 1000000;
    double k = 1000000;

    double weight;
    if (x + y < k)
      weight = (3 / k - 2 / Math.pow(k, 1.5) * ((Math.pow(x + y, 1.5) - Math.pow(x, 1.5)) / (y)));
    else
      weight = ((k - x) / y) * (3 / k - 2 / Math.pow(k, 1.5) * ((Math.pow(k, 1.5) - Math.pow(x, 1.5)) / (k - x)));
    // Multiplying by k undoes the 1/k normalization used in both branches above.
    System.out.println(weight * k);
  }

}
