#!/usr/bin/env python3
"""Stand-in for the outside company-lookup API that NkSpELQcc calls; no machine here reaches the
real one. It answers the three paths NkSpELQcc asks for from companies.json beside it:

  /ECIComplement/GetInfo?searchKey=      the company whose Name, CreditCode or KeyNo is searchKey
  /AcctScan/GetInfo?searchKey=[&pageIndex=]  its serious-violation records, PAGE_SIZE a page, with Paging
  /AcctScan/GetAcctSerVioDetail?id=      one record in full

Each request must carry key=<QCC_KEY> and the headers Timespan (seconds, within MAX_SKEW of now) and
Token = upper-case MD5 hex of key + Timespan + QCC_SECRET. Answers are JSON {Status, Message[, Paging], Result}:
Status 200 found, 201 nothing found, 101 unknown key, 115 stale Timespan, 107 bad token, 202 missing parameter.

    python3 stubs/qcc/qcc_stub.py [port]     (port 8090; QCC_KEY / QCC_SECRET default demo-key / demo-secret)
"""
import hashlib
import json
import os
import sys
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

KEY = os.environ.get('QCC_KEY', 'demo-key')
SECRET = os.environ.get('QCC_SECRET', 'demo-secret')
PAGE_SIZE = 2
MAX_SKEW = 600
with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'companies.json'), encoding='utf-8') as f:
    COMPANIES = json.load(f)

SUMMARY = ('Id', 'Type', 'AddReason', 'AddDate')
NOT_FOUND = {'Status': '201', 'Message': '查询无结果'}


def find_company(search_key):
    return next((c for c in COMPANIES if search_key in (c['Name'], c['CreditCode'], c['KeyNo'])), None)


def get_info(q):
    company = find_company(q['searchKey'])
    if company is None:
        return NOT_FOUND
    return {'Status': '200', 'Message': '查询成功', 'Result': {k: v for k, v in company.items() if k != 'SeriousViolations'}}


def acct_scan(q):
    company = find_company(q['searchKey'])
    if company is None:
        return NOT_FOUND
    records = company.get('SeriousViolations', [])
    page = int(q.get('pageIndex', '1'))
    rows = records[(page - 1) * PAGE_SIZE:page * PAGE_SIZE]
    return {'Status': '200', 'Message': '查询成功',
            'Paging': {'PageSize': PAGE_SIZE, 'PageIndex': page, 'TotalRecords': len(records)},
            'Result': {'KeyNo': company['KeyNo'], 'Name': company['Name'],
                       'Data': [{k: r[k] for k in SUMMARY} for r in rows]}}


def violation_detail(q):
    for company in COMPANIES:
        for record in company.get('SeriousViolations', []):
            if record['Id'] == q['id']:
                return {'Status': '200', 'Message': '查询成功', 'Result': dict(record, Name=company['Name'])}
    return NOT_FOUND


ROUTES = {'/ECIComplement/GetInfo': (get_info, 'searchKey'),
          '/AcctScan/GetInfo': (acct_scan, 'searchKey'),
          '/AcctScan/GetAcctSerVioDetail': (violation_detail, 'id')}


def answer(path, q, headers):
    if q.get('key') != KEY:
        return {'Status': '101', 'Message': '当前的KEY无效或者还未生效中'}
    span = headers.get('Timespan', '')
    if not span.isdigit() or abs(time.time() - int(span)) > MAX_SKEW:
        return {'Status': '115', 'Message': '身份验证错误或者已过期'}
    if headers.get('Token') != hashlib.md5((KEY + span + SECRET).encode()).hexdigest().upper():
        return {'Status': '107', 'Message': '被禁止的IP或者签名错误'}
    route, param = ROUTES[path]
    if not q.get(param):
        return {'Status': '202', 'Message': '查询参数错误，请检查'}
    return route(q)


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        if url.path not in ROUTES:
            self.send_error(404)
            return
        q = {k: v[0] for k, v in parse_qs(url.query).items()}
        body = json.dumps(answer(url.path, q, self.headers), ensure_ascii=False).encode('utf-8')
        self.send_response(200)
        self.send_header('Content-Type', 'application/json; charset=utf-8')
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == '__main__':
    ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1]) if len(sys.argv) > 1 else 8090), Handler).serve_forever()
